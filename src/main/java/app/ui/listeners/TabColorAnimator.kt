/*
 * Colors a tab while an animation runs. On each frame, the ArgbEvaluator blends startColor toward
 * endColor by the animated fraction, and the activity applies the result to the tab.
 */
package app.ui.listeners

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import com.github.torletra.ui.MainActivity

class TabColorAnimator(
    private val activity: MainActivity,
    private val tab: Tab,
    private val evaluator: ArgbEvaluator,
    private val startColor: Int,
    private val endColor: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val color = evaluator.evaluate(animation.animatedFraction, startColor, endColor) as Int
        activity.setTabColor(tab, color)
    }
}
