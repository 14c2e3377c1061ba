/*
 * Looks up an episode's duration by audio URL across all cached subscriptions. A map from URL to
 * episode is built from SubscriptionStore.cachedSubscriptions and reused until that list is
 * replaced by a different object, which is compared by reference under lock. A blank URL, a
 * missing subscription list and an unknown URL all give 0.
 */
package app.download;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.podcast.Episode;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class EpisodeIndex {
    public static final Object lock = new Object();

    public static Object cachedIndex = MapsKt.emptyMap();

    public static List cachedList = null;

    /**
     * cachedIndex and cachedList are replaced together under lock, so a lookup here never pairs a
     * new list with an old map.
     */
    public static final int getDurationSeconds(Context context, String audioUrl) {
        Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
        Episode episode = null;
        if (!StringsKt.isBlank(audioUrl)) {
            List subscriptions = SubscriptionStore.cachedSubscriptions;
            if (subscriptions == null) {
                return 0;
            }
            synchronized (lock) {
                // Rebuild the lookup only when the subscription list has been replaced.
                if (cachedList != subscriptions) {
                    cachedIndex = buildIndex(subscriptions);
                    cachedList = subscriptions;
                }
                episode = (Episode) ((Map) cachedIndex).get(audioUrl);
            }
            return episode != null ? episode.durationSeconds : 0;
        }
        return 0;
    }

    /**
     * When two episodes share an audio URL, the one met last wins, in subscription order and then
     * episode order. Blank URLs are skipped.
     */
    public static final HashMap buildIndex(List subscriptions) {
        HashMap index = new HashMap();
        Iterator podcastIterator = subscriptions.iterator();
        while (podcastIterator.hasNext()) {
            Iterator episodeIterator = ((Podcast) podcastIterator.next()).episodes.iterator();
            while (episodeIterator.hasNext()) {
                Episode episode = (Episode) episodeIterator.next();
                if (!StringsKt.isBlank(episode.audioUrl)) {
                    index.put(episode.audioUrl, episode);
                }
            }
        }
        return index;
    }
}
