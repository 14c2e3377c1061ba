package app.ui.listeners;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.BottomDialog;
import app.feed.AppUtils;
import app.podcast.Episode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Receives the loaded chapter list and passes it, with the dialog's views and the episode, to
 * AppUtils.renderChapterList. All of those are fixed when the callback is built.
 */
public final class ChaptersLoadedCallback implements Function1 {
    public final LinearLayout container;
    public final BottomDialog dialog;
    public final ScrollView scrollView;
    public final TextView descriptionView;
    public final Context context;
    public final Episode episode;

    public ChaptersLoadedCallback(LinearLayout container, BottomDialog dialog, ScrollView scrollView, TextView descriptionView, Context context, Episode episode) {
        this.container = container;
        this.dialog = dialog;
        this.scrollView = scrollView;
        this.descriptionView = descriptionView;
        this.context = context;
        this.episode = episode;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List list = (List) obj;
        BottomDialog dialog = this.dialog;
        Context context = this.context;
        // A null list fails here, before any view is touched.
        Intrinsics.checkNotNullParameter(list, "chapters");
        LinearLayout container = this.container;
        // The dialog may have been closed while the chapters were loading
        if (container.isAttachedToWindow()) {
            AppUtils.renderChapterList(dialog, this.scrollView, this.descriptionView, container, context, this.episode, list);
        }
        return Unit.INSTANCE;
    }
}
