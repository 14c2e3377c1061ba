package app.player.ui;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.github.torletra.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Scrolls a horizontal chip row so that the chip comes into view. It must run after layout,
 * because it reads the chip's left and right positions.
 */
public final class ChipScrollRunnable implements Runnable {
    public final TextView chip;
    public final HorizontalScrollView scroller;
    public final float density;

    public ChipScrollRunnable(TextView textView, HorizontalScrollView horizontalScrollView, float f) {
        this.chip = textView;
        this.scroller = horizontalScrollView;
        this.density = f;
    }

    @Override
    public final void run() {
        int marker = PlayerActivity.initMarker;
        View view = this.chip;
        Intrinsics.checkNotNullParameter(view, "$chip");
        int left = view.getLeft();
        HorizontalScrollView horizontalScrollView = this.scroller;
        // Already fully visible: nothing to scroll
        if (left >= horizontalScrollView.getScrollX()) {
            int right = view.getRight();
            if (horizontalScrollView.getScrollX() + horizontalScrollView.getWidth() >= right) {
                return;
            }
        }
        // Leaves a 16dp margin to the left of the chip, clamped at 0. For example, density 2.5 and
        // left 100 give a scroll of 60.
        int left2 = view.getLeft() - ((int) (16 * this.density));
        if (left2 < 0) {
            left2 = 0;
        }
        horizontalScrollView.smoothScrollTo(left2, 0);
    }
}
