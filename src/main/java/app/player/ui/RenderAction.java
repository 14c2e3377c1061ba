/*
 * Kotlin function object that redraws the dialog's now-playing list. Invoking it calls
 * PodcastUtils.populatePlayingList with the eight objects captured at construction and returns
 * Unit.
 */
package app.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.feed.PodcastUtils;
import app.dialog.BottomDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RenderAction extends FunctionReferenceImpl implements Function0 {
    public final TextView countView;
    public final Context context;
    public final ScrollView scrollView;
    public final TextView emptyView;
    public final LinearLayout nowPlayingContainer;
    public final BottomDialog dialog;
    public final LinearLayout listContainer;
    public final LayoutInflater inflater;

    public RenderAction(TextView countView, Context context, ScrollView scrollView, TextView emptyView, LinearLayout nowPlayingContainer, BottomDialog dialog, LinearLayout listContainer, LayoutInflater inflater) {
        // Passes metadata to the Kotlin function-reference base class: arity 0, the PodcastUtils
        // owner, a name and a signature string. invoke does not read any of it.
        super(0, PodcastUtils.class, "render", "show$render(Landroid/widget/TextView;Landroid/content/Context;Landroid/widget/ScrollView;Landroid/widget/TextView;Landroid/widget/LinearLayout;Lcom/github/torletra/ui/widget/TorletraDialog;Landroid/widget/LinearLayout;Landroid/view/LayoutInflater;)V", 0);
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
    public final Object invoke() {
        // This is the same rebuild that DialogPlaybackListener and DialogRefresher run, so any of
        // them gives the same list.
        PodcastUtils.populatePlayingList(this.countView, this.context, this.scrollView, this.emptyView, this.nowPlayingContainer, this.dialog, this.listContainer, this.inflater);
        return Unit.INSTANCE;
    }
}
