/*
 * Runnable for an ActionBarDelegate whose work is picked by mode. Mode 0 finishes hiding the
 * action-bar container and sends any deferred destroy callback; any other mode only clears the
 * hide animator and requests a new layout.
 */
package app.ui.actionbar;

import A.X_2;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import app.actionmode.ActionModeCallback;
import app.feed.AppUtils;

import java.util.WeakHashMap;

public final class ActionModeHideRunnable extends AppUtils {
    public final int mode;
    public final ActionBarDelegate host;

    public ActionModeHideRunnable(ActionBarDelegate host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        ActionBarDelegate host = this.host;
        switch (mode) {
            case 0: {
                // In overlay mode, the top view and container translations reset to 0, but only
                // when topView exists.
                if (host.overlayMode) {
                    View view = host.topView;
                    if (view != null) {
                        view.setTranslationY(0);
                        host.actionBarContainer.setTranslationY(0);
                    }
                }
                // 8 is View.GONE, so the container stops taking layout space.
                host.actionBarContainer.setVisibility(8);
                host.actionBarContainer.setTransitioning(false);
                host.hideAnimator = null;
                // Delivers a destroy that ActionModeImpl.a() stored while deferClose was set, then
                // clears it so it is sent only once.
                ActionModeCallback callback = host.deferredCallback;
                if (callback != null) {
                    callback.onDestroyActionMode(host.deferredMode);
                    host.deferredMode = null;
                    host.deferredCallback = null;
                }
                ActionBarOverlayLayout overlay = host.overlayLayout;
                if (overlay != null) {
                    WeakHashMap weakHashMap = X_2.a;
                    A.K_2.c(overlay);
                    break;
                }
                break;
            }
            default: {
                host.hideAnimator = null;
                host.actionBarContainer.requestLayout();
                break;
            }
        }
    }
}
