/*
 * Runs one of two background jobs, chosen by which constructor built the object. Kind 0 fetches a
 * podcast's feed with up to two attempts and posts a SubscriptionTask to the fragment's handler.
 * Kind 1 removes the podcast's entry from the saved subscriptions under the store's lock and posts
 * a UiTask. Each job hands its outcome back through a pair of Ref.ObjectRef holders: a result and
 * an error, only one of which is filled.
 */
package app.episodes;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import app.feed.PodcastUtils;
import app.podcast.Podcast;
import app.podcast.RecommendActions;
import app.podcast.SubscriptionStore;
import app.ui.listeners.UiTask;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PodcastLoadTask implements Runnable {
    /**
     * Fixed by the constructor: 0 for (podcast, fragment, context) and 1 for (context, podcast,
     * fragment). Any nonzero value runs the removal branch.
     */
    public final int kind;
    public final Podcast podcast;
    public final SubscriptionFragment fragment;
    public final Context context;

    public PodcastLoadTask(Podcast podcast, SubscriptionFragment subscriptionFragment, Context context) {
        this.kind = 0;
        this.podcast = podcast;
        this.fragment = subscriptionFragment;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Podcast podcast = this.podcast;
                SubscriptionFragment subscriptionFragment = this.fragment;
                Intrinsics.checkNotNullParameter(subscriptionFragment, "this$0");
                // After the try block, either podcastRef holds the fetched podcast or errorRef
                // holds the exception that stopped the fetch.
                Ref.ObjectRef podcastRef = new Ref.ObjectRef();
                Ref.ObjectRef errorRef = new Ref.ObjectRef();
                try {
                    String feedUrl = podcast.feedUrl;
                    Podcast loadedPodcast = null;
                    boolean loaded = false;
                    IOException lastFailure = null;
                    int attempt = 0;
                    // Up to two attempts; a parse error is rethrown at once.
                    while (true) {
                        if (attempt >= 2) {
                            break;
                        }
                        try {
                            loadedPodcast = PodcastUtils.fetchFeed(feedUrl);
                            loaded = true;
                            break;
                        } catch (IOException e) {
                            lastFailure = e;
                            // A cause of XmlPullParserException means the feed is malformed, so it
                            // is rethrown without a second attempt.
                            if (!(lastFailure.getCause() instanceof XmlPullParserException)) {
                                // The 500 ms wait happens only after the first failure, so two
                                // failures cost at most one pause.
                                if (attempt < 1) {
                                    try {
                                        Thread.sleep(500L);
                                    } catch (InterruptedException interrupted) {
                                        // If the pause is interrupted, the fetch gives up with the
                                        // IO error it already has.
                                        throw lastFailure;
                                    }
                                }
                                attempt++;
                            } else {
                                throw lastFailure;
                            }
                        }
                    }
                    // This is reached with loaded false only after both attempts have failed.
                    if (!loaded) {
                        if (lastFailure == null) {
                            lastFailure = new IOException("无法加载订阅");
                        }
                        throw lastFailure;
                    }
                    podcastRef.element = loadedPodcast;
                } catch (Exception error) {
                    errorRef.element = error;
                }
                // The post happens on success and on failure alike; SubscriptionTask receives both
                // refs and decides from them.
                subscriptionFragment.handler.post(new SubscriptionTask(subscriptionFragment, podcastRef, errorRef, podcast, this.context));
                return;
            default:
                Context context = this.context;
                Podcast removedPodcast = this.podcast;
                SubscriptionFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(removedPodcast, "$podcast");
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Ref.ObjectRef listRef = new Ref.ObjectRef();
                Ref.ObjectRef removeErrorRef = new Ref.ObjectRef();
                try {
                    SubscriptionStore subscriptionStore = SubscriptionStore.INSTANCE;
                    Intrinsics.checkNotNull(context);
                    String feedUrl = removedPodcast.feedUrl;
                    ArrayList list;
                    // Holding the store's lock keeps the load, filter and save as one step
                    // relative to other code that locks the same object.
                    synchronized (subscriptionStore) {
                        // The edit is made on a new ArrayList, and that list is what gets saved
                        // and handed to the UI.
                        list = new ArrayList(subscriptionStore.loadSubscriptions(context));
                        // The entries are filtered with a RecommendActions built from the removed
                        // podcast's feed URL.
                        CollectionsKt.removeAll(list, new RecommendActions(1, feedUrl));
                        SubscriptionStore.saveToFile(context, list);
                    }
                    listRef.element = list;
                } catch (Exception error) {
                    removeErrorRef.element = error;
                }
                // The UiTask is posted whether the removal succeeded or not; on failure listRef
                // stays null and removeErrorRef holds the exception.
                fragment.handler.post(new UiTask(fragment, removeErrorRef, listRef, removedPodcast, 5));
                return;
        }
    }

    /**
     * The parameter order differs from the first constructor, and this order is what selects the
     * removal job.
     */
    public PodcastLoadTask(Context context, Podcast podcast, SubscriptionFragment subscriptionFragment) {
        this.kind = 1;
        this.context = context;
        this.podcast = podcast;
        this.fragment = subscriptionFragment;
    }
}
