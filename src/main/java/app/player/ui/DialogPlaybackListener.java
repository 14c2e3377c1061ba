package app.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.feed.PodcastUtils;
import app.playback.PlaybackListener;
import app.dialog.BottomDialog;

/**
 * Playback listener that rebuilds the now-playing list inside the dialog on each playback change.
 * It holds the same views as DialogRefresher.
 */
public final class DialogPlaybackListener implements PlaybackListener {
    public final TextView textView;
    public final Context context;
    public final ScrollView scrollView;
    public final TextView textView2;
    public final LinearLayout linearLayout;
    public final BottomDialog dialog;
    public final LinearLayout linearLayout2;
    public final LayoutInflater layoutInflater;

    public DialogPlaybackListener(TextView textView, Context context, ScrollView scrollView, TextView textView2, LinearLayout linearLayout, BottomDialog dialog, LinearLayout linearLayout2, LayoutInflater layoutInflater) {
        this.textView = textView;
        this.context = context;
        this.scrollView = scrollView;
        this.textView2 = textView2;
        this.linearLayout = linearLayout;
        this.dialog = dialog;
        this.linearLayout2 = linearLayout2;
        this.layoutInflater = layoutInflater;
    }

    /**
     * Nothing happens on progress. The list stays as it was last drawn.
     */
    @Override
    public final void onProgress() {
    }

    @Override
    public final void onChange() {
        // The argument order must match populatePlayingList. Both TextViews and both LinearLayouts
        // share a type, so a swap still compiles.
        PodcastUtils.populatePlayingList(this.textView, this.context, this.scrollView, this.textView2, this.linearLayout, this.dialog, this.linearLayout2, this.layoutInflater);
    }
}
