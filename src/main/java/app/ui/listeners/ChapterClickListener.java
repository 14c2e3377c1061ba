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
    public final Chapter chapter;

    public ChapterClickListener(Context context, Episode episode, Chapter chapter) {
        this.context = context;
        this.episode = episode;
        this.chapter = chapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.context;
        Chapter chapter = this.chapter;
        AppUtils.playDownloadedEpisodeAt(context, this.episode, chapter.startMs);
    }
}
