package app.episodes;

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

/**
 * Applies the results of a refresh of all subscriptions and resets the refresh UI, whether the
 * refresh succeeded or not.
 */
public final class FeedRefreshFinisher implements Runnable {

    public final Context context;

    public final Podcast[] feeds;

    public final AtomicInteger successCount;

    public final AtomicInteger failureCount;

    public final AtomicReference lastError;

    public final SubscriptionFragment owner;

    public FeedRefreshFinisher(SubscriptionFragment subscriptionFragment, Context context, Podcast[] podcastArr, AtomicInteger atomicInteger, AtomicInteger atomicInteger2, AtomicReference atomicReference) {
        this.owner = subscriptionFragment;
        this.context = context;
        this.feeds = podcastArr;
        this.successCount = atomicInteger;
        this.failureCount = atomicInteger2;
        this.lastError = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SubscriptionFragment subscriptionFragment = this.owner;
        Intrinsics.checkNotNullParameter(subscriptionFragment, "this$0");
        Podcast[] podcastArr = this.feeds;
        AtomicInteger atomicInteger = this.successCount;
        AtomicInteger atomicInteger2 = this.failureCount;
        AtomicReference atomicReference = this.lastError;
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        ArrayList refreshed = (ArrayList) ArraysKt.toMutableList(podcastArr);
        int i = atomicInteger.get();
        int i2 = atomicInteger2.get();
        Exception exc = (Exception) atomicReference.get();
        // Refresh state and controls are reset first, so the button works again even when nothing
        // was refreshed.
        subscriptionFragment.refreshExecutor = null;
        subscriptionFragment.refreshing = false;
        View view = subscriptionFragment.refreshButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshButton");
            throw null;
        }
        view.setEnabled(true);
        View view2 = subscriptionFragment.refreshButton;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshButton");
            throw null;
        }
        view2.setAlpha(1.0f);
        SwipeRefreshLayout swipeRefreshLayout = subscriptionFragment.swipeRefresh;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        ProgressNotifier.publish(0, 0, "", false);
        // A fragment whose screen was rebuilt meanwhile has no context to show the results in.
        if (!subscriptionFragment.isAdded()) {
            return;
        }
        int size = refreshed.size();
        if (size > 0) {
            // Keyed by feed URL; if two refreshed podcasts share a URL, the later one wins.
            int v = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(refreshed, 10));
            if (v < 16) {
                v = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(v);
            Iterator it = refreshed.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                linkedHashMap.put(((Podcast) next).feedUrl, next);
            }
            // Replace subscribed podcasts with their refreshed versions, matched by feed URL.
            ArrayList arrayList = subscriptionFragment.podcasts;
            int size2 = arrayList.size();
            // Entries are replaced in place at the same index; subscriptions without a refreshed
            // copy stay as they were, and none are added.
            for (int i3 = 0; i3 < size2; i3++) {
                Podcast podcast = (Podcast) arrayList.get(i3);
                Podcast podcast2 = (Podcast) linkedHashMap.get(podcast.feedUrl);
                if (podcast2 != null) {
                    arrayList.set(i3, podcast2);
                }
            }
            subscriptionFragment.sortPodcasts();
            subscriptionFragment.updateContent();
            List snapshot = CollectionsKt.toList(arrayList);
            Executor executor = subscriptionFragment.executor;
            if (executor != null) {
                executor.execute(new SnapshotSaveTask(context, snapshot, 0));
            }
        }
        // While hidden, nothing is reported, but the list has already been updated and saved.
        if (subscriptionFragment.isHidden()) {
            return;
        }
        // The error is shown only when nothing came back and an exception was recorded; otherwise
        // a summary is shown, picked by whether the success count is above zero.
        if (size != 0 || exc == null) {
            DialogBuilder.make(subscriptionFragment.requireContext(), subscriptionFragment.getString(2131624105), i > 0 ? subscriptionFragment.getString(2131624110, Integer.valueOf(size), Integer.valueOf(i)) : subscriptionFragment.getString(2131624109, Integer.valueOf(size), Integer.valueOf(i2)), 2600L).show();
        } else {
            subscriptionFragment.showError(exc, 2131624106);
        }
    }
}
