/*
 * Turns each animator frame into a redraw: it advances the playing bars' phase or sets the
 * switch's checked fraction, then invalidates the view.
 */
package app.image;

import android.animation.ValueAnimator;

import com.github.torletra.ui.widget.PlayingBarsView;
import com.github.torletra.ui.widget.TorletraSwitch;

/** Animator frames for the app's custom views: 1 moves the playing bars on, 2 the switch thumb. */
public final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object view;
    public final int kind;

    public ViewUpdateListener(Object view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 1: {
                PlayingBarsView bars = (PlayingBarsView) this.view;
                // The step ignores the animated value, so phase grows by 0.15 each frame; ten
                // frames add 1.5.
                bars.phase += 0.15f;
                bars.invalidate();
                return;
            }
            // Every kind other than 1 lands here, so view must be a TorletraSwitch.
            default: {
                TorletraSwitch toggle = (TorletraSwitch) this.view;
                toggle.checkedFraction = (Float) animation.getAnimatedValue();
                toggle.invalidate();
                return;
            }
        }
    }
}
