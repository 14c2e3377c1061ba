package app.ui.listeners;

import androidx.activity.OnBackPressedCallback;

import app.episodes.SubscriptionFragment;

/**
 * Back callback of a screen with a detail view; kind picks the owner. 1 is DownloadsFragment, 2 is
 * SubscriptionFragment (closes the podcast detail).
 */
public final class DetailBackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object owner;

    public DetailBackCallback(int kind, Object owner) {
        super(false);
        this.kind = kind;
        this.owner = owner;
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
