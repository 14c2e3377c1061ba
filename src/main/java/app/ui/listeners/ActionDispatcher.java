/*
 * Playback listener that forwards progress and change events to one screen, with the screen type
 * picked by a selector: 0 a MainActivity, 1 a DownloadsFragment, 2 a PlayerActivity, any other
 * value a SubscriptionFragment. Progress events reach only the two activities. Change events
 * update the main mini player, tell the fragments' list adapters to redraw, or update the player's
 * now-playing view. The target is cast again on each event that uses it.
 */
package app.ui.listeners;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.github.torletra.ui.MainActivity;
import com.github.torletra.ui.player.PlayerActivity;

import app.download.ui.DownloadsFragment;
import app.episodes.SubscriptionFragment;
import app.playback.PlaybackListener;

public final class ActionDispatcher implements PlaybackListener {
    // Selects the kind of target this callback forwards to
    public final int selector;
    /**
     * Held untyped; if it does not match the selector, the cast throws ClassCastException when an
     * event needs it.
     */
    public final Object target;

    public ActionDispatcher(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    private final void noOpFirst() {
    }

    private final void noOpSecond() {
    }

    @Override
    public void onProgress() {
        Object obj = this.target;
        // The fragments ignore progress ticks; only the main and player activities redraw their
        // progress.
        switch (this.selector) {
            case 0:
                ((MainActivity)obj).updateProgress();
                return;
            case 1:
                return;
            case 2:
                ((PlayerActivity)obj).updateProgress();
                return;
            default:
                return;
        }
    }

    @Override
    public void onChange() {
        Object obj = this.target;
        switch (this.selector) {
            case 0:
                MainActivity activity;
                activity=((MainActivity) obj);
                activity.updateMiniPlayer();
                // After the mini player update, each change event also asks the main activity to
                // request notification permission.
                activity.requestNotificationPermission();
                return;
            case 1:
                DownloadsFragment downloadsFragment = (DownloadsFragment) obj;
                // Only refresh while the fragment is attached and has a view
                if (downloadsFragment.isAdded() && downloadsFragment.getView() != null) {
                    // Either adapter may be null, so each is checked separately, and a null one is
                    // skipped without affecting the other.
                    BaseAdapter taskAdapter = downloadsFragment.listAdapter;
                    if (taskAdapter != null) {
                        taskAdapter.notifyDataSetChanged();
                    }
                    BaseAdapter podcastAdapter = downloadsFragment.detailAdapter;
                    if (podcastAdapter != null) {
                        podcastAdapter.notifyDataSetChanged();
                    }
                }
                return;
            case 2:
                PlayerActivity playerActivity;
                playerActivity=((PlayerActivity) obj);
                playerActivity.updateNowPlaying();
                return;
            default:
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) obj;
                // The subscription fragment gets the same attached-and-has-view check before its
                // list is touched.
                if (subscriptionFragment.isAdded() && subscriptionFragment.getView() != null) {
                    ListView episodeTimeline = subscriptionFragment.episodeTimeline;
                    BaseAdapter adapter = null;
                    // Only a BaseAdapter can be told to redraw; an adapter of another type, or no
                    // adapter, leaves the timeline as it is.
                    ListAdapter listAdapter = episodeTimeline.getAdapter();
                    if (listAdapter instanceof BaseAdapter) {
                        adapter = (BaseAdapter) listAdapter;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
        }
    }
}
