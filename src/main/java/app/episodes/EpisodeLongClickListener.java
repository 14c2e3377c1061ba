/*
 * Handles a long press on an episode row by mapping the row to an episode of the fragment's
 * selected podcast and looking up the download task for that episode's audio URL. When a task
 * exists, its menu is shown and the press counts as consumed; otherwise it returns false.
 */
package app.episodes;

import android.view.View;
import android.widget.AdapterView;

import java.util.LinkedHashSet;

import app.feed.AppUtils;
import app.podcast.Episode;
import app.podcast.Podcast;
import app.download.DownloadManager;
import app.download.DownloadTask;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EpisodeLongClickListener implements AdapterView.OnItemLongClickListener {
    public final SubscriptionFragment fragment;

    public EpisodeLongClickListener(SubscriptionFragment subscriptionFragment) {
        this.fragment = subscriptionFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Episode episode;
        SubscriptionFragment owner = this.fragment;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Podcast podcast = owner.selectedPodcast;
        if (podcast == null) {
            // With no podcast selected, nothing can match, so the press falls through.
            episode = null;
        } else {
            // The list has a header row, so list positions are shifted by one.
            episode = (Episode) CollectionsKt.getOrNull(podcast.episodes, position - 1);
        }
        // Position 0 maps to index -1, so getOrNull returns null there and the header row also
        // falls through.
        if (episode != null) {
            LinkedHashSet supportedExtensions = DownloadManager.supportedExtensions;
            // Tasks are looked up by audio URL alone, so any task with the same URL matches,
            // whatever podcast it came from.
            DownloadTask task = DownloadManager.getTask(episode.audioUrl);
            if (task != null) {
                AppUtils.showTaskMenu(owner.requireContext(), task);
                return true;
            }
            // Returning false lets the list apply its default long-press handling.
            return false;
        }
        return false;
    }
}
