/*
 * Turns a tap in the recommendations screen into showDownloadDialog for the podcast at that
 * position. mode decides which of the activity's two lists the position indexes.
 */
package recommend;

import android.view.View;
import android.widget.AdapterView;

import com.github.torletra.ui.recommend.RecommendedActivity;

/** Opens the item sheet of a tapped podcast: mode 0 from the list rows, 1 from the grid tiles. */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final RecommendedActivity activity;

    public ItemClickListener(int mode, RecommendedActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode == 0) {
            // The list rows mix section headers and podcast entries, so a tapped header opens
            // nothing.
            Object row = activity.rows.get(position);
            if (row instanceof RecommendedEntry) {
                activity.showDownloadDialog(((RecommendedEntry) row).getPodcast());
            }
        } else {
            // The grid positions index cards directly and cast each one to RecommendedCard with no
            // type check.
            activity.showDownloadDialog(((RecommendedCard) activity.cards.get(position)).getPodcast());
        }
    }
}
