/*
 * Window insets listener that pads a view by the system bar insets plus a fixed base padding given
 * at construction. The view's content then stays clear of the status and navigation bars.
 */
package app.player.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.github.torletra.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsPadding implements OnApplyWindowInsetsListener {
    /**
     * The base padding is stored here, not read back from the view. Each inset pass then replaces
     * the padding instead of adding to it again.
     */
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetsPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int marker = PlayerActivity.initMarker;
        Intrinsics.checkNotNullParameter(view, "view");
        // systemBars() is statusBars, navigationBars and captionBar combined in WindowInsetsCompat.Type.
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        // Each side is the inset plus its base. For example, a top inset of 48 with paddingTop 8
        // gives 56.
        view.setPadding(insets.left + this.paddingLeft, insets.top + this.paddingTop, insets.right + this.paddingRight, insets.bottom + this.paddingBottom);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat;
    }
}
