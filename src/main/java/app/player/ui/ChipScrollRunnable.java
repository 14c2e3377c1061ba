/*
 * Scrolls a horizontal chip row so that one chip comes into view, and leaves it still if the chip
 * is already fully shown.
 */
package app.player.ui;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.github.torletra.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ChipScrollRunnable implements Runnable {
    public final TextView chip;
    public final HorizontalScrollView scroller;
    public final float density;

    public ChipScrollRunnable(TextView chip, HorizontalScrollView scroller, float density) {
        this.chip = chip;
        this.scroller = scroller;
        this.density = density;
    }

    @Override
    public final void run() {
        int marker = PlayerActivity.initMarker;
        View chip = this.chip;
        Intrinsics.checkNotNullParameter(chip, "$chip");
        int left = chip.getLeft();
        HorizontalScrollView scroller = this.scroller;
        // Already fully visible: nothing to scroll
        if (left >= scroller.getScrollX()) {
            int right = chip.getRight();
            if (scroller.getScrollX() + scroller.getWidth() >= right) {
                return;
            }
        }
        // Sets the chip's left edge 16 dp in from the visible edge, with density converting dp to
        // pixels. For example, density 2.0 and chip left 100 give 68.
        int targetX = chip.getLeft() - ((int) (16 * this.density));
        // A chip near the start, such as left 20 at density 2.0, gives -12, which is clamped to 0.
        if (targetX < 0) {
            targetX = 0;
        }
        scroller.smoothScrollTo(targetX, 0);
    }
}
