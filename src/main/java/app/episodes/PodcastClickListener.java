/*
 * Click handler bound to one podcast of a SubscriptionFragment. Each click opens that podcast's
 * detail through the fragment's showDetail, and the mode fixed at construction only picks which
 * branch makes the call. Both branches pass the same stored podcast.
 */
package app.episodes;

import android.view.View;

import app.podcast.Podcast;
import kotlin.jvm.internal.Intrinsics;

public final class PodcastClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 takes the default branch; no mode changes the outcome.
     */
    public final int mode;
    public final SubscriptionFragment owner;
    /**
     * Kept from construction, so a click opens this podcast even if the fragment's list has been
     * rebuilt since.
     */
    public final Podcast podcast;

    public PodcastClickListener(SubscriptionFragment subscriptionFragment, Podcast podcast, int mode) {
        this.mode = mode;
        this.owner = subscriptionFragment;
        this.podcast = podcast;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each branch checks that owner and podcast are non-null before calling showDetail.
        switch (this.mode) {
            case 0:
                SubscriptionFragment subscriptionFragment = this.owner;
                Intrinsics.checkNotNullParameter(subscriptionFragment, "this$0");
                Podcast podcast = this.podcast;
                Intrinsics.checkNotNullParameter(podcast, "$podcast");
                subscriptionFragment.showDetail(podcast);
                return;
            default:
                SubscriptionFragment fragment = this.owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Podcast clickedPodcast = this.podcast;
                Intrinsics.checkNotNullParameter(clickedPodcast, "$podcast");
                fragment.showDetail(clickedPodcast);
                return;
        }
    }
}
