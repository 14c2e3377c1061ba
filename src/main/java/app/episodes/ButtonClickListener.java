/*
 * Turns taps on the subscriptions screen's header and detail buttons into actions, choosing a
 * branch by the kind fixed at construction. Menu branches build a bottom dialog whose rows call
 * back into the fragment through small action objects, while refresh and back call a fragment
 * method directly. Sort order, layout mode and the selected podcast are read from the fragment at
 * tap time, so one listener stays correct after those values change.
 */
package app.episodes;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.github.torletra.R;

import java.util.ArrayList;

import app.dialog.BottomDialog;
import app.dialog.DialogBuilder;
import app.podcast.LayoutMode;
import app.podcast.Podcast;
import app.podcast.RecommendActions;
import app.podcast.SortOrder;

/**
 * The buttons of the subscriptions screen, by kind: 0 the add menu, 1 refresh all, 2 the sort and
 * layout menu, 3 back from the detail screen, 4 the detail screen's overflow menu.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final SubscriptionFragment fragment;
    /**
     * Any value other than 0 to 3 falls to the default branch, the detail overflow menu.
     */
    public final int kind;

    public ButtonClickListener(SubscriptionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionFragment fragment = this.fragment;
        // requireContext throws when the fragment is not attached, so a tap after detaching fails
        // here before any branch runs.
        Context context = fragment.requireContext();
        switch (this.kind) {
            case 0: {
                // The rows are the indexes RecommendActions' add branch expects: 0 by URL, 1 OPML
                // file, 2 recommendations.
                ArrayList labels = new ArrayList();
                labels.add(fragment.getString(R.string.subs_add_by_url));
                labels.add(fragment.getString(R.string.subs_add_import_opml));
                labels.add(fragment.getString(R.string.subs_add_recommended));
                ArrayList icons = new ArrayList();
                icons.add(Integer.valueOf(R.drawable.ic_direction_rss_line));
                icons.add(Integer.valueOf(R.drawable.ic_file_import));
                icons.add(Integer.valueOf(R.drawable.ic_recommend));
                // The row index chosen by the user is handed to RecommendActions kind 4, and the
                // row order above must match the order that branch expects.
                DialogBuilder.showChoices(context, fragment.getString(R.string.subs_add_title), labels, icons, new RecommendActions(4, fragment)).show();
                return;
            }
            case 1:
                fragment.refreshAll();
                return;
            case 2: {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                // The empty layout is given to the dialog first and then filled by addMenuItem,
                // which binds each row to this dialog.
                BottomDialog dialog = DialogBuilder.create(context, fragment.getString(R.string.subs_options_title), layout);
                SortOrder sortOrder = fragment.sortOrder;
                LayoutMode layoutMode = fragment.layoutMode;
                // The row matching the current value is marked. SettingsAction kind 3 is bound to
                // the updated row and kind 2 to the name row.
                fragment.addMenuItem(layout, dialog, R.drawable.ic_sort, R.string.subs_sort_updated, sortOrder == SortOrder.UPDATED, new SettingsAction(fragment, 3));
                fragment.addMenuItem(layout, dialog, R.drawable.ic_sort, R.string.subs_sort_name, sortOrder == SortOrder.NAME, new SettingsAction(fragment, 2));
                fragment.addDivider(layout);
                fragment.addMenuItem(layout, dialog, R.drawable.ic_view_list, R.string.subs_layout_list, layoutMode == LayoutMode.LIST, new SettingsAction(fragment, 4));
                fragment.addMenuItem(layout, dialog, R.drawable.ic_view_grid, R.string.subs_layout_grid, layoutMode == LayoutMode.GRID, new SettingsAction(fragment, 5));
                fragment.addMenuItem(layout, dialog, R.drawable.ic_view_timeline, R.string.subs_layout_timeline, layoutMode == LayoutMode.TIMELINE, new SettingsAction(fragment, 6));
                dialog.show();
                return;
            }
            case 3:
                fragment.closeDetail();
                return;
            default: {
                // With no podcast open, the overflow tap does nothing and no dialog is built.
                Podcast podcast = fragment.selectedPodcast;
                if (podcast == null) {
                    return;
                }
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                BottomDialog dialog = DialogBuilder.create(context, null, layout);
                // The description row's mark comes from the stored setting and defaults to shown
                // when it was never saved.
                boolean showDescription = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("episode_description", true);
                // Refresh is passed false, so it is never marked and its check stays invisible.
                fragment.addMenuItem(layout, dialog, R.drawable.ic_refresh, R.string.subs_detail_refresh, false, new SettingsAction(fragment, 0));
                fragment.addMenuItem(layout, dialog, R.drawable.ic_description, R.string.subs_detail_show_description, showDescription, new SettingsAction(fragment, 1));
                fragment.addDivider(layout);
                fragment.addMenuItem(layout, dialog, R.drawable.ic_edit, R.string.subs_detail_edit_url, false, new PodcastMenuAction(fragment, podcast, 0));
                fragment.addMenuItem(layout, dialog, R.drawable.ic_unsubscribe, R.string.subs_detail_unsubscribe, false, new PodcastMenuAction(fragment, podcast, 1));
                // Unlike the other menus, this one is shown anchored to the overflow button that
                // the fragment stored when its view was built.
                dialog.showAnchored(fragment.detailOverflowButton);
                return;
            }
        }
    }
}
