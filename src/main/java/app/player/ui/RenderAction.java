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

/**
 * Function0 form of the now-playing list redraw. OptionsMenuListener passes it on to
 * ResultHandler, which then receives a redraw it can invoke with no arguments.
 */
public final class RenderAction extends FunctionReferenceImpl implements Function0 {
    public final TextView textView;
    public final Context context;
    public final ScrollView scrollView;
    public final TextView textView2;
    public final LinearLayout linearLayout;
    public final BottomDialog dialog;
    public final LinearLayout linearLayout2;
    public final LayoutInflater layoutInflater;

    public RenderAction(TextView textView, Context context, ScrollView scrollView, TextView textView2, LinearLayout linearLayout, BottomDialog dialog, LinearLayout linearLayout2, LayoutInflater layoutInflater) {
        // The descriptor string lists the eight parameter types in constructor order. Keep it in
        // step if the parameters are reordered or changed.
        super(0, PodcastUtils.class, "render", "show$render(Landroid/widget/TextView;Landroid/content/Context;Landroid/widget/ScrollView;Landroid/widget/TextView;Landroid/widget/LinearLayout;Lcom/github/torletra/ui/widget/TorletraDialog;Landroid/widget/LinearLayout;Landroid/view/LayoutInflater;)V", 0);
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
    public final Object invoke() {
        PodcastUtils.populatePlayingList(this.textView, this.context, this.scrollView, this.textView2, this.linearLayout, this.dialog, this.linearLayout2, this.layoutInflater);
        // Function0 must return a value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
