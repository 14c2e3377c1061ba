/*
 * Refreshes one subscribed feed as one of `total` jobs that share a pending-name map, counters, a
 * first-error slot and a results array. Each job marks its feed as pending and publishes progress,
 * then fetches the feed with up to two attempts. It adds the number of new episodes to the shared
 * count and stores the fetched podcast, or the old one on failure, in its own slot. The job whose
 * increment brings doneCount to total shuts the executor down and posts FeedRefreshFinisher with
 * all shared state to the fragment's handler.
 */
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

public final class FeedRefreshTask implements Runnable {
    /**
     * Used as a concurrent set: keys are the display names of feeds still in flight, and every
     * value is Boolean.TRUE.
     */
    public final ConcurrentHashMap pending;
    public final Podcast oldPodcast;
    public final SubscriptionFragment fragment;
    /**
     * Shared by all jobs, and incremented exactly once per job, whether the fetch succeeds or
     * fails.
     */
    public final AtomicInteger doneCount;
    public final int total;
    public final AtomicInteger newEpisodeCount;
    public final AtomicInteger errorCount;
    /**
     * Holds only the first exception any job records; later failures are counted in errorCount but
     * not kept.
     */
    public final AtomicReference firstError;
    /**
     * Each job writes only results[index], so jobs never write the same slot.
     */
    public final Podcast[] results;
    public final int index;
    public final ExecutorService executor;
    public final Context context;

    public FeedRefreshTask(ConcurrentHashMap pending, Podcast oldPodcast, SubscriptionFragment fragment, AtomicInteger doneCount, int total, AtomicInteger newEpisodeCount, AtomicInteger errorCount, AtomicReference firstError, Podcast[] results, int index, ExecutorService executor, Context context) {
        this.pending = pending;
        this.oldPodcast = oldPodcast;
        this.fragment = fragment;
        this.doneCount = doneCount;
        this.total = total;
        this.newEpisodeCount = newEpisodeCount;
        this.errorCount = errorCount;
        this.firstError = firstError;
        this.results = results;
        this.index = index;
        this.executor = executor;
        this.context = context;
    }

    @Override
    public final void run() {
        Podcast fetched;
        ConcurrentHashMap pending = this.pending;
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
        pending.put(titleBlank ? feedUrl : title, Boolean.TRUE);
        int done = doneCount.get();
        Handler handler = ProgressNotifier.mainHandler;
        // This progress update still shows the count from before this job finishes, with the
        // in-flight names joined by "、".
        ProgressNotifier.publish(done, this.total, String.join("、", pending.keySet()), true);
        int attempt = 0;
        IOException lastFailure = null;
        // Up to two fetch attempts; on any failure the old podcast is kept and the error is recorded.
        while (true) {
            Exception failure;
            try {
                if (attempt < 2) {
                    try {
                        fetched = PodcastUtils.fetchFeed(feedUrl);
                    } catch (IOException e) {
                        lastFailure = e;
                        // A failure caused by XML parsing is thrown at once, with no retry, since
                        // fetching the same document again would not change it.
                        if (lastFailure.getCause() instanceof XmlPullParserException) {
                            throw lastFailure;
                        }
                        // The 500 ms pause happens only between the first and second attempt.
                        // After the second failure, attempt reaches 2 and the loop throws.
                        if (attempt < 1) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException interrupted) {
                                // An interrupted pause ends retrying and reports the last IO error
                                // instead.
                                throw lastFailure;
                            }
                        }
                        attempt++;
                        continue;
                    }
                    HashSet oldAudioUrls = new HashSet();
                    for (Episode episode : (List<Episode>) old.episodes) {
                        oldAudioUrls.add(episode.audioUrl);
                    }
                    int newCount = 0;
                    for (Episode episode : (List<Episode>) fetched.episodes) {
                        // A fetched episode counts as new only if its audio URL is non-blank and
                        // absent from the old copy. For example, old {a,b} and fetched {a,b,c,""}
                        // give 1. The ++newCount < 0 test catches int overflow.
                        if (!StringsKt.isBlank(episode.audioUrl) && !oldAudioUrls.contains(episode.audioUrl) && ++newCount < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                    newEpisodeCount.addAndGet(newCount);
                    break;
                }
                if (lastFailure == null) {
                    lastFailure = new IOException("无法加载订阅");
                }
                throw lastFailure;
            } catch (Exception error) {
                failure = error;
            }
            // Every failed job increments errorCount, even when its exception is not the one kept.
            errorCount.incrementAndGet();
            do {
                // The compareAndSet stores this failure only if the slot is empty. The loop exits
                // once any job has filled it.
                if (firstError.compareAndSet(null, failure)) {
                    break;
                }
            } while (firstError.get() == null);
            // On failure the old podcast is kept, so this slot still holds a usable podcast for
            // the finisher.
            fetched = old;
            break;
        }
        results[this.index] = fetched;
        pending.remove(StringsKt.isBlank(title) ? feedUrl : title);
        // incrementAndGet gives each job a distinct value, so exactly one job sees finished ==
        // total and runs the completion step.
        int finished = doneCount.incrementAndGet();
        Handler mainHandler = ProgressNotifier.mainHandler;
        ProgressNotifier.publish(finished, this.total, String.join("、", pending.keySet()), true);
        if (finished == this.total) {
            this.executor.shutdown();
            owner.handler.post(new FeedRefreshFinisher(owner, this.context, results, errorCount, newEpisodeCount, firstError));
        }
    }
}
