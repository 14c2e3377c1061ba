/*
 * Reacts to a change in the downloads by refreshing the screen it was created for, choosing by
 * type and casting the fragment to match. Both branches first check that the fragment is added and
 * still has a view, so a change reported after the screen is closed or its view destroyed does
 * nothing.
 */
package app.download.ui;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.download.DownloadListener;
import app.episodes.SubscriptionFragment;
import kotlin.jvm.internal.Intrinsics;

/**
 * Type 0 refreshes the downloads screen, any other type the episode lists of a subscription.
 */
public final class DownloadRefreshCallback implements DownloadListener {
    public final int type;
    /**
     * Must be a DownloadsFragment for type 0 and a SubscriptionFragment otherwise, or the cast in
     * onDownloadsChanged throws ClassCastException.
     */
    public final Fragment fragment;

    public DownloadRefreshCallback(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onDownloadsChanged() {
        switch (this.type) {
            case 0:
                DownloadsFragment downloadsFragment = (DownloadsFragment) this.fragment;
                if (downloadsFragment.isAdded() && downloadsFragment.getView() != null) {
                    downloadsFragment.refresh();
                    return;
                }
                return;
            default:
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) this.fragment;
                if (subscriptionFragment.isAdded() && subscriptionFragment.getView() != null) {
                    // Both list fields must be assigned while the view exists; an unassigned one
                    // throws UninitializedPropertyAccessException instead of being skipped.
                    ListView episodeListView = subscriptionFragment.episodeList;
                    BaseAdapter timelineBaseAdapter = null;
                    if (episodeListView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                        throw null;
                    }
                    ListAdapter episodeAdapter = episodeListView.getAdapter();
                    // Only BaseAdapter has notifyDataSetChanged, so an adapter of another kind, or
                    // none, is skipped and that list is not redrawn.
                    BaseAdapter episodeBaseAdapter = episodeAdapter instanceof BaseAdapter ? (BaseAdapter) episodeAdapter : null;
                    if (episodeBaseAdapter != null) {
                        episodeBaseAdapter.notifyDataSetChanged();
                    }
                    // The timeline is notified after the episode list, so an unassigned episode
                    // list throws before the timeline is reached.
                    ListView timelineView = subscriptionFragment.episodeTimeline;
                    if (timelineView != null) {
                        ListAdapter timelineAdapter = timelineView.getAdapter();
                        if (timelineAdapter instanceof BaseAdapter) {
                            timelineBaseAdapter = (BaseAdapter) timelineAdapter;
                        }
                        if (timelineBaseAdapter != null) {
                            timelineBaseAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("episodeTimeline");
                    throw null;
                }
                return;
        }
    }
}
