package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import app.episodes.SubscriptionFragment;

/**
 * Back callback of a screen with a detail view; kind picks the owner. 1 is DownloadsFragment, 2 is
 * SubscriptionFragment (closes the podcast detail). a(enabled) switches it on and off.
 */
public final class A_2 extends OnBackPressedCallback {
    public final int kind;
    public final Object owner;

    public A_2(int kind, Object owner) {
        super(false);
        this.kind = kind;
        this.owner = owner;
    }

    public final void a(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 1: {
                // Leave the feed group of the downloads screen.
                app.download.ui.DownloadsFragment fragment = (app.download.ui.DownloadsFragment) this.owner;
                fragment.selectedPodcast = null;
                fragment.refresh();
                return;
            }
            case 2:
                ((SubscriptionFragment) this.owner).closeDetail();
                return;
        }
    }
}
