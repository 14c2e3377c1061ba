/*
 * Listens to a colour animation and applies each frame's Integer colour to the window's status
 * bar, then switches the status bar icons between light and dark to match that colour.
 */
package app.content;

import android.animation.ValueAnimator;
import android.view.Window;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;

/** Sets each animated colour on the status bar, with dark icons on a light colour. */
public final class StatusBarColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Window window;
    public final WindowInsetsControllerCompat insetsController;

    public StatusBarColorListener(Window window, WindowInsetsControllerCompat insetsController) {
        this.window = window;
        this.insetsController = insetsController;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator has to produce Integer values, since any other value type throws
        // ClassCastException on this cast.
        int color = (Integer) animation.getAnimatedValue();
        window.setStatusBarColor(color);
        // Luminance runs from 0 to 1, so pure white (1.0) asks for light bars with dark icons and
        // pure black (0.0) gets light icons.
        insetsController.setAppearanceLightStatusBars(ColorUtils.calculateLuminance(color) > 0.5);
    }
}
