package app.ui.list;

import android.view.View;
import android.widget.AdapterView;

import app.episodes.SubscriptionFragment;
import app.podcast.Episode;
import app.podcast.Podcast;
import kotlin.collections.CollectionsKt;

/**
 * Kind 2: a tap on a row of the podcast detail list opens that episode's details. The list has a
 * header row, so list positions are shifted by one.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 2: {
                SubscriptionFragment fragment = (SubscriptionFragment) this.owner;
                Podcast podcast = fragment.selectedPodcast;
                if (podcast == null) {
                    return;
                }
                Episode episode = (Episode) CollectionsKt.getOrNull(podcast.episodes, position - 1);
                if (episode != null) {
                    fragment.showEpisodeDetails(podcast, episode);
                }
                return;
            }
        }
    }
}
