/*
 * Runs as a no-argument Kotlin callback that makes an adapter of a SubscriptionFragment redraw its
 * rows. The mode chosen at construction decides whether the adapter is cast to
 * PodcastEpisodeAdapter or EpisodeListAdapter, so the mode and the adapter passed in must match or
 * invoke fails with a ClassCastException. EpisodeListAdapter builds one with mode 1 and hands it
 * to the DownloadCache size lookups. invoke returns Unit.INSTANCE in every case.
 */
package app.episodes;

import android.view.View;
import android.widget.BaseAdapter;
import androidx.fragment.app.Fragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AdapterRefreshCallback implements Function0 {
    /**
     * 0 selects the PodcastEpisodeAdapter branch; every other value selects the EpisodeListAdapter
     * branch.
     */
    public final int mode;
    public final BaseAdapter adapter;
    public final SubscriptionFragment fragment;
    /**
     * Row view captured when the callback was created; the shown code only checks it for null.
     */
    public final View view;

    public AdapterRefreshCallback(SubscriptionFragment subscriptionFragment, View view, BaseAdapter baseAdapter, int mode) {
        this.mode = mode;
        this.fragment = subscriptionFragment;
        this.view = view;
        this.adapter = baseAdapter;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                Fragment fragment = this.fragment;
                // The Kotlin null checks throw NullPointerException before any refresh if the
                // fragment or adapter is null.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                PodcastEpisodeAdapter podcastEpisodeAdapter = (PodcastEpisodeAdapter) this.adapter;
                Intrinsics.checkNotNullParameter(podcastEpisodeAdapter, "this$1");
                // The refresh runs only when fragment.isAdded() holds and a row view was given. It
                // refreshes the whole list, not just one row.
                if (fragment.isAdded() && this.view != null) {
                    podcastEpisodeAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            }
            // Reached for mode 1 and for any value other than 0.
            default: {
                Fragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EpisodeListAdapter episodeListAdapter = (EpisodeListAdapter) this.adapter;
                Intrinsics.checkNotNullParameter(episodeListAdapter, "this$1");
                if (fragment.isAdded() && this.view != null) {
                    episodeListAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
