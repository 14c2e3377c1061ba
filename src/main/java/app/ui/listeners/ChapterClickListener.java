package app.ui.listeners;

import android.content.Context;
import android.view.View;

import app.feed.AppUtils;
import app.podcast.Chapter;
import app.podcast.Episode;

/**
 * Click handler for one chapter row: plays the episode from that chapter's startMs. The
 * chapter and episode are fixed at construction.
 */
public final class ChapterClickListener implements View.OnClickListener {
    public final Context context;
    public final Episode episode;
    public final Chapter item;

    public ChapterClickListener(Context context2, Episode episode, Chapter chapter) {
        this.context = context2;
        this.episode = episode;
        this.item = chapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.context;
        Chapter item = this.item;
        AppUtils.playDownloadedEpisodeAt(context, this.episode, item.startMs);
    }
}
