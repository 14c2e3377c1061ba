/*
 * Runs once a refresh of all subscribed feeds has ended, and applies the result to the owning
 * SubscriptionFragment. It reads the counters and the first error that the refresh workers share
 * through atomic fields, then resets the fragment's refresh state: executor, flag, button, swipe
 * indicator and progress notifier. If the fragment is still added, it replaces each subscribed
 * podcast with its refreshed copy by feed URL, re-sorts and redraws the list, and queues a
 * SnapshotSaveTask to save it. If the fragment is also visible, it shows either a summary dialog
 * or the recorded error.
 */
package app.episodes;

import com.github.torletra.R;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.podcast.Podcast;
import app.podcast.ProgressNotifier;
import kotlin.jvm.internal.Intrinsics;
import app.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FeedRefreshFinisher implements Runnable {

    /**
     * Must be non-null when run() executes, because run() checks it and passes it to the snapshot
     * save.
     */
    public final Context context;

    /**
     * Podcasts that came back from the refresh; the array length is the count shown in the
     * summary.
     */
    public final Podcast[] feeds;

    /**
     * Shared with the refresh workers; these counters are read only once, at the start of run().
     */
    public final AtomicInteger errorCount;

    public final AtomicInteger newEpisodeCount;

    /**
     * Holds the first exception seen by the workers, or null; it is used only when no podcast came
     * back.
     */
    public final AtomicReference firstError;

    public final SubscriptionFragment owner;

    /**
     * Stores the references as given, so the atomics stay shared with whoever else holds them.
     */
    public FeedRefreshFinisher(SubscriptionFragment subscriptionFragment, Context context, Podcast[] feeds, AtomicInteger errorCount, AtomicInteger newEpisodeCount, AtomicReference firstError) {
        this.owner = subscriptionFragment;
        this.context = context;
        this.feeds = feeds;
        this.errorCount = errorCount;
        this.newEpisodeCount = newEpisodeCount;
        this.firstError = firstError;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SubscriptionFragment subscriptionFragment = this.owner;
        Intrinsics.checkNotNullParameter(subscriptionFragment, "this$0");
        Podcast[] feeds = this.feeds;
        AtomicInteger errorCount = this.errorCount;
        AtomicInteger newEpisodeCount = this.newEpisodeCount;
        AtomicReference firstError = this.firstError;
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        // The mutable copy of the array is the refreshed list; its size is the success count used
        // below.
        ArrayList refreshed = (ArrayList) ArraysKt.toMutableList(feeds);
        // The counters and error are read once here, so every later branch works from the same
        // values even if a worker still writes.
        int errors = errorCount.get();
        int newEpisodes = newEpisodeCount.get();
        Exception exc = (Exception) firstError.get();
        // The refresh state is reset before the isAdded() check, so it is cleared even when the
        // method returns early.
        subscriptionFragment.refreshExecutor = null;
        subscriptionFragment.refreshing = false;
        View refreshButton = subscriptionFragment.refreshButton;
        // throwUninitializedPropertyAccessException always throws; the throw null after it is
        // never reached.
        if (refreshButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshButton");
            throw null;
        }
        refreshButton.setEnabled(true);
        View refreshButtonAgain = subscriptionFragment.refreshButton;
        if (refreshButtonAgain == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshButton");
            throw null;
        }
        refreshButtonAgain.setAlpha(1.0f);
        SwipeRefreshLayout swipeRefreshLayout = subscriptionFragment.swipeRefresh;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        // The notifier gets zero values and false whether or not the fragment is still added.
        ProgressNotifier.publish(0, 0, "", false);
        // A fragment whose screen was rebuilt meanwhile has no context to show the results in.
        if (!subscriptionFragment.isAdded()) {
            return;
        }
        int size = refreshed.size();
        if (size > 0) {
            // Sized from the list length and raised to at least 16, so small refreshes still get a
            // table of 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(refreshed, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap refreshedByUrl = new LinkedHashMap(capacity);
            Iterator it = refreshed.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // If two refreshed podcasts share a feed URL, the later one wins because put
                // overwrites the value.
                refreshedByUrl.put(((Podcast) next).feedUrl, next);
            }
            // Replace subscribed podcasts with their refreshed versions, matched by feed URL.
            ArrayList podcasts = subscriptionFragment.podcasts;
            int count = podcasts.size();
            // Subscribed podcasts with no match keep their old object, and refreshed podcasts with
            // no subscribed match are not added.
            for (int index = 0; index < count; index++) {
                Podcast podcast = (Podcast) podcasts.get(index);
                Podcast refreshedPodcast = (Podcast) refreshedByUrl.get(podcast.feedUrl);
                if (refreshedPodcast != null) {
                    podcasts.set(index, refreshedPodcast);
                }
            }
            // Sorting comes before the snapshot, so the saved order matches the displayed order.
            subscriptionFragment.sortPodcasts();
            subscriptionFragment.updateContent();
            List snapshot = CollectionsKt.toList(podcasts);
            Executor executor = subscriptionFragment.executor;
            // With no executor the list is updated on screen but not saved.
            if (executor != null) {
                executor.execute(new SnapshotSaveTask(context, snapshot, 0));
            }
        }
        // While hidden, nothing is reported, but the list has already been updated and saved.
        if (subscriptionFragment.isHidden()) {
            return;
        }
        // The error is shown only when nothing came back and an exception was recorded; otherwise
        // a summary is shown, picked by whether the error count is above zero.
        if (size != 0 || exc == null) {
            DialogBuilder.make(subscriptionFragment.requireContext(), subscriptionFragment.getString(R.string.subs_refresh_done_title), errors > 0 ? subscriptionFragment.getString(R.string.subs_refresh_all_failures, Integer.valueOf(size), Integer.valueOf(errors)) : subscriptionFragment.getString(R.string.subs_refresh_all_summary, Integer.valueOf(size), Integer.valueOf(newEpisodes)), 2600L).show();
        } else {
            subscriptionFragment.showError(exc, R.string.subs_refresh_failed_title);
        }
    }
}
