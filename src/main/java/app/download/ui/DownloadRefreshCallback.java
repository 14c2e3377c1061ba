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
                // Changes arriving while either check on the fragment fails are dropped, not
                // deferred.
                if (downloadsFragment.isAdded() && downloadsFragment.getView() != null) {
                    downloadsFragment.refresh();
                    return;
                }
                return;
            default:
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) this.fragment;
                if (subscriptionFragment.isAdded() && subscriptionFragment.getView() != null) {
                    ListView listView2 = subscriptionFragment.episodeList;
                    BaseAdapter baseAdapter = null;
                    // Once the checks pass, episodeList and episodeTimeline must both exist, and a
                    // missing one ends in a throw. An adapter that is not a BaseAdapter is only
                    // skipped.
                    if (listView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                        throw null;
                    }
                    ListAdapter adapter2 = listView2.getAdapter();
                    BaseAdapter baseAdapter2 = adapter2 instanceof BaseAdapter ? (BaseAdapter) adapter2 : null;
                    if (baseAdapter2 != null) {
                        // Both lists are notified so the episode list and the timeline reflect the
                        // same download change.
                        baseAdapter2.notifyDataSetChanged();
                    }
                    ListView listView3 = subscriptionFragment.episodeTimeline;
                    if (listView3 != null) {
                        ListAdapter adapter3 = listView3.getAdapter();
                        if (adapter3 instanceof BaseAdapter) {
                            baseAdapter = (BaseAdapter) adapter3;
                        }
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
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
