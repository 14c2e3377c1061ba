/*
 * Forwards queue-change notifications to PodcastUtils.populatePlayingList, so the dialog's list is
 * redrawn from the eight captured objects on every refresh.
 */
package app.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.feed.PodcastUtils;
import com.github.torletra.app.podcast.QueueChangeListener;
import app.dialog.BottomDialog;

/**
 * Queue listener that rebuilds the now-playing list inside the dialog each time the queue changes.
 * It carries the same eight values as DialogPlaybackListener and RenderAction.
 */
public final class DialogRefresher implements QueueChangeListener {
    /**
     * The fields are captured once and never replaced, so a refresher stays bound to the dialog it
     * was created for.
     */
    public final TextView countView;
    public final Context context;
    public final ScrollView scrollView;
    public final TextView emptyView;
    public final LinearLayout nowPlayingContainer;
    public final BottomDialog dialog;
    public final LinearLayout listContainer;
    public final LayoutInflater inflater;

    public DialogRefresher(TextView countView, Context context, ScrollView scrollView, TextView emptyView, LinearLayout nowPlayingContainer, BottomDialog dialog, LinearLayout listContainer, LayoutInflater inflater) {
        this.countView = countView;
        this.context = context;
        this.scrollView = scrollView;
        this.emptyView = emptyView;
        this.nowPlayingContainer = nowPlayingContainer;
        this.dialog = dialog;
        this.listContainer = listContainer;
        this.inflater = inflater;
    }

    @Override
    public final void refresh() {
        // This is the same call that DialogPlaybackListener.onChange and RenderAction.invoke make,
        // so a queue change, a playback change or a direct render all draw the list the same way.
        PodcastUtils.populatePlayingList(this.countView, this.context, this.scrollView, this.emptyView, this.nowPlayingContainer, this.dialog, this.listContainer, this.inflater);
    }
}
