/*
 * Picks the image to show for an episode: the per-episode image when the "episode_cover" setting
 * is on and a subscribed episode with that audio URL has one, otherwise the caller's fallback. The
 * audio-URL-to-image map is rebuilt under lock only when SubscriptionStore.cachedSubscriptions is
 * a different list object than the one last indexed. Changes made inside the same list object are
 * therefore not seen until the reference changes.
 */
package app.content;

import app.podcast.Episode;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单集封面解析：按设置决定用单集图还是节目封面。
 *
 * 一次性把全量订阅的 {audioUrl -> imageUrl} 建索引（按订阅列表引用作失效键），
 * 此后逐条查询都是 O(1)。
 */
public abstract class CoverLookup {

    /**
     * Guards indexedSubscriptions and coverMap together, so the map and the list it was built from
     * are swapped as a pair.
     */
    public static final Object lock = new Object();

    // 最近一次构建索引时用的订阅列表引用；引用不同即重建索引
    public static List<Podcast> indexedSubscriptions;
    public static Map<String, String> coverMap = new HashMap<>(0);

    /** 给定单集音频地址，返回应展示的封面：开启「单集封面」且订阅里有匹配则用单集图，否则用 fallback */
    public static String resolveCover(Context context, String audioUrl, String fallbackImageUrl) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fallbackImageUrl, "fallbackImageUrl");
        // Blank audio URLs are never keys in the map, so they return the fallback without reading
        // settings.
        if (kotlin.text.StringsKt.isBlank(audioUrl)) return fallbackImageUrl;

        String chosen = fallbackImageUrl;
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (prefs.getBoolean("episode_cover", false)) {
            List<Podcast> subs = SubscriptionStore.cachedSubscriptions;
            if (subs != null) {
                synchronized (lock) {
                    // Reference comparison, not equals: any new list instance triggers a rebuild,
                    // even one with equal contents.
                    if (indexedSubscriptions != subs) {
                        coverMap = buildCoverMap(subs);
                        indexedSubscriptions = subs;
                    }
                    String episodeImage = coverMap.get(audioUrl);
                    if (episodeImage != null && !kotlin.text.StringsKt.isBlank(episodeImage)) chosen = episodeImage;
                }
            }
        }
        return chosen;
    }

    public static HashMap<String, String> buildCoverMap(List<Podcast> podcasts) {
        HashMap<String, String> map = new HashMap<>();
        // When two episodes share an audio URL, the one iterated later wins because put
        // overwrites.
        for (Podcast p : podcasts) {
            for (Episode ep : (List<Episode>) p.episodes) {
                String audioUrl = ep.audioUrl;
                // Episodes with a blank audio URL or a blank image are left out, so lookups for
                // them keep the fallback.
                if (kotlin.text.StringsKt.isBlank(audioUrl)) continue;
                String img = ep.imageUrl;
                if (kotlin.text.StringsKt.isBlank(img)) continue;
                map.put(audioUrl, img);
            }
        }
        return map;
    }
}
