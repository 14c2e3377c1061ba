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
    public final TextView textView;
    public final Context context;
    public final ScrollView scrollView;
    public final TextView textView2;
    public final LinearLayout linearLayout;
    public final BottomDialog dialog;
    public final LinearLayout linearLayout2;
    public final LayoutInflater layoutInflater;

    public DialogRefresher(TextView textView, Context context, ScrollView scrollView, TextView textView2, LinearLayout linearLayout, BottomDialog dialog, LinearLayout linearLayout2, LayoutInflater layoutInflater) {
        this.textView = textView;
        this.context = context;
        this.scrollView = scrollView;
        this.textView2 = textView2;
        this.linearLayout = linearLayout;
        this.dialog = dialog;
        this.linearLayout2 = linearLayout2;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public final void refresh() {
        // The argument order must match the populatePlayingList signature, because two TextViews
        // and two LinearLayouts could be swapped without a compile error.
        PodcastUtils.populatePlayingList(this.textView, this.context, this.scrollView, this.textView2, this.linearLayout, this.dialog, this.linearLayout2, this.layoutInflater);
    }
}
