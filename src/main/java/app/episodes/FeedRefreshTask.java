package app.episodes;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParserException;

import app.feed.PodcastUtils;
import app.podcast.Episode;
import app.podcast.Podcast;
import app.podcast.ProgressNotifier;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * One task per subscription in a parallel refresh. All tasks share the counters, and each writes
 * only its own slot in `results`. Whichever task brings `doneCount` up to `total` shuts the
 * executor down and posts the finisher.
 */
public final class FeedRefreshTask implements Runnable {
    public final ConcurrentHashMap pending;
    public final Podcast oldPodcast;
    public final SubscriptionFragment fragment;
    public final AtomicInteger doneCount;
    public final int total;
    public final AtomicInteger newEpisodeCount;
    public final AtomicInteger errorCount;
    public final AtomicReference firstError;
    public final Podcast[] results;
    public final int index;
    public final ExecutorService executor;
    public final Context context;

    public FeedRefreshTask(ConcurrentHashMap concurrentHashMap, Podcast podcast, SubscriptionFragment subscriptionFragment, AtomicInteger doneCount, int total, AtomicInteger newEpisodeCount, AtomicInteger errorCount, AtomicReference atomicReference, Podcast[] podcastArr, int index, ExecutorService executorService, Context context) {
        this.pending = concurrentHashMap;
        this.oldPodcast = podcast;
        this.fragment = subscriptionFragment;
        this.doneCount = doneCount;
        this.total = total;
        this.newEpisodeCount = newEpisodeCount;
        this.errorCount = errorCount;
        this.firstError = atomicReference;
        this.results = podcastArr;
        this.index = index;
        this.executor = executorService;
        this.context = context;
    }

    @Override
    public final void run() {
        Podcast fetchFeed;
        ConcurrentHashMap concurrentHashMap = this.pending;
        Podcast old = this.oldPodcast;
        Intrinsics.checkNotNullParameter(old, "$old");
        SubscriptionFragment owner = this.fragment;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        AtomicInteger doneCount = this.doneCount;
        AtomicInteger newEpisodeCount = this.newEpisodeCount;
        AtomicInteger errorCount = this.errorCount;
        AtomicReference firstError = this.firstError;
        Podcast[] results = this.results;
        String title = old.title;
        boolean titleBlank = StringsKt.isBlank(title);
        String feedUrl = old.feedUrl;
        // The in-progress key is the title, or the feed URL when the title is blank. The same key
        // is removed after the fetch, so podcasts that share a title share one entry.
        concurrentHashMap.put(titleBlank ? feedUrl : title, Boolean.TRUE);
        int done = doneCount.get();
        Handler handler = ProgressNotifier.mainHandler;
        // The progress update shows the count before this task finishes, with in-flight names
        // joined by "、".
        ProgressNotifier.publish(done, this.total, String.join("、", concurrentHashMap.keySet()), true);
        int attempt = 0;
        IOException iOException = null;
        // Up to two fetch attempts; on any failure the old podcast is kept and the error is recorded.
        while (true) {
            Exception failure;
            try {
                if (attempt < 2) {
                    try {
                        fetchFeed = PodcastUtils.fetchFeed(feedUrl);
                    } catch (IOException e) {
                        iOException = e;
                        if (iOException.getCause() instanceof XmlPullParserException) {
                            throw iOException;
                        }
                        // Waits 500 ms only after the first failure. An interrupt ends the retries
                        // with that failure.
                        if (attempt < 1) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException interrupted) {
                                throw iOException;
                            }
                        }
                        attempt++;
                        continue;
                    }
                    // A new episode has a non-blank audio URL that the old list lacked. For
                    // example, old {a, b} and fetched {a, b, c, ""} gives 1.
                    HashSet hashSet = new HashSet();
                    for (Episode episode : (List<Episode>) old.episodes) {
                        hashSet.add(episode.audioUrl);
                    }
                    int newCount = 0;
                    for (Episode episode : (List<Episode>) fetchFeed.episodes) {
                        if (!StringsKt.isBlank(episode.audioUrl) && !hashSet.contains(episode.audioUrl) && ++newCount < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                    newEpisodeCount.addAndGet(newCount);
                    break;
                }
                if (iOException == null) {
                    iOException = new IOException("无法加载订阅");
                }
                throw iOException;
            } catch (Exception error) {
                failure = error;
            }
            errorCount.incrementAndGet();
            // Only the first failure across all tasks is kept. A failed compare-and-set is retried
            // only while the slot is still null.
            do {
                if (firstError.compareAndSet(null, failure)) {
                    break;
                }
            } while (firstError.get() == null);
            fetchFeed = old;
            break;
        }
        results[this.index] = fetchFeed;
        concurrentHashMap.remove(StringsKt.isBlank(title) ? feedUrl : title);
        // incrementAndGet gives each task a distinct number, so exactly one task sees `total`.
        // This requires `total` to equal the number of tasks submitted.
        int incrementAndGet = doneCount.incrementAndGet();
        Handler mainHandler = ProgressNotifier.mainHandler;
        ProgressNotifier.publish(incrementAndGet, this.total, String.join("、", concurrentHashMap.keySet()), true);
        if (incrementAndGet == this.total) {
            this.executor.shutdown();
            owner.handler.post(new FeedRefreshFinisher(owner, this.context, results, errorCount, newEpisodeCount, firstError));
        }
    }
}
