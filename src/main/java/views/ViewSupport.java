package views;

import android.view.View;

import app.feed.PodcastUtils;

/** The player's name for PodcastUtils' child-view lookup. */
public final class ViewSupport {
    public static View findChildViewById(View view, int id) {
        return PodcastUtils.findChildViewById(view, id);
    }
}
