/*
 * Runs one subscription-screen setting action, chosen by kind, on the fragment. These actions
 * cover refreshing the detail view, toggling whether episode descriptions are shown, choosing a
 * sort order, and choosing a layout mode. The timeline kind also forces sort by update time.
 */
package app.episodes;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.podcast.LayoutMode;
import app.podcast.SortOrder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsAction implements Function0 {
    /**
     * Values 0 to 5 map to specific actions; any other value selects the timeline layout.
     */
    public final int kind;
    public final SubscriptionFragment fragment;

    public SettingsAction(SubscriptionFragment subscriptionFragment, int kind) {
        this.kind = kind;
        this.fragment = subscriptionFragment;
    }

    @Override
    public final Object invoke() {
        BaseAdapter baseAdapter;
        switch (this.kind) {
            case 0: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.refreshDetail();
                return Unit.INSTANCE;
            }
            case 1: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = owner.requireContext();
                // The stored flag defaults to true, so the first toggle on a fresh install writes
                // false.
                boolean showDescription = true ^ context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("episode_description", true);
                // apply() writes in the background, but the new value is visible to later reads
                // right away, so the redraw below sees it.
                context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("episode_description", showDescription).apply();
                ListView listView = owner.episodeList;
                if (listView == null) {
                    // Reaching this means episodeList was never set. The call throws, so the
                    // following throw null never runs.
                    Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                    throw null;
                }
                ListAdapter adapter = listView.getAdapter();
                // Only a BaseAdapter can be told to redraw; any other adapter is left as it is,
                // and the rows keep the old setting until they are rebuilt.
                if (adapter instanceof BaseAdapter) {
                    baseAdapter = (BaseAdapter) adapter;
                } else {
                    baseAdapter = null;
                }
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.setSortOrder(SortOrder.NAME);
                return Unit.INSTANCE;
            }
            case 3: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.setSortOrder(SortOrder.UPDATED);
                return Unit.INSTANCE;
            }
            case 4: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.setLayoutMode(LayoutMode.LIST);
                return Unit.INSTANCE;
            }
            case 5: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.setLayoutMode(LayoutMode.GRID);
                return Unit.INSTANCE;
            }
            default: {
                SubscriptionFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The sort is set before the layout, so the timeline is built with UPDATED order.
                owner.setSortOrder(SortOrder.UPDATED);
                owner.setLayoutMode(LayoutMode.TIMELINE);
                return Unit.INSTANCE;
            }
        }
    }
}
