/*
 * Playback listener that keeps the dialog's now-playing list in step with the player. Each change
 * notification rebuilds the whole list from the eight views and objects captured at construction.
 * Progress notifications are ignored.
 */
package app.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.feed.PodcastUtils;
import app.playback.PlaybackListener;
import app.dialog.BottomDialog;

public final class DialogPlaybackListener implements PlaybackListener {
    public final TextView countView;
    public final Context context;
    public final ScrollView scrollView;
    public final TextView emptyView;
    public final LinearLayout nowPlayingContainer;
    public final BottomDialog dialog;
    public final LinearLayout listContainer;
    public final LayoutInflater inflater;

    public DialogPlaybackListener(TextView countView, Context context, ScrollView scrollView, TextView emptyView, LinearLayout nowPlayingContainer, BottomDialog dialog, LinearLayout listContainer, LayoutInflater inflater) {
        this.countView = countView;
        this.context = context;
        this.scrollView = scrollView;
        this.emptyView = emptyView;
        this.nowPlayingContainer = nowPlayingContainer;
        this.dialog = dialog;
        this.listContainer = listContainer;
        this.inflater = inflater;
    }

    /**
     * Nothing happens on progress. The list stays as it was last drawn.
     */
    @Override
    public final void onProgress() {
    }

    /**
     * A change notification is the only callback that redraws anything.
     */
    @Override
    public final void onChange() {
        // Rebuilds the list from scratch through PodcastUtils using the captured views, so the
        // views must still belong to the open dialog when this runs.
        PodcastUtils.populatePlayingList(this.countView, this.context, this.scrollView, this.emptyView, this.nowPlayingContainer, this.dialog, this.listContainer, this.inflater);
    }
}
