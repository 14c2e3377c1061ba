package app.tasks;

import android.content.Context;

import java.util.List;

import app.episodes.SubscriptionFragment;
import app.podcast.SubscriptionStore;

/**
 * Kind 6 loads the stored subscriptions off the main thread and posts kind 7, which puts them on
 * the screen: podcasts filled and sorted, loading ended.
 */
public final class BackgroundTask implements Runnable {
    public final Context context;
    public final SubscriptionFragment fragment;
    public final int kind;
    public List podcasts;

    public BackgroundTask(Context context, SubscriptionFragment fragment, int kind) {
        this.context = context;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SubscriptionFragment fragment = this.fragment;
        switch (this.kind) {
            case 6: {
                BackgroundTask show = new BackgroundTask(this.context, fragment, 7);
                show.podcasts = SubscriptionStore.INSTANCE.loadSubscriptions(this.context);
                fragment.handler.post(show);
                return;
            }
            default:
                // A fragment whose screen was rebuilt meanwhile has no context to show the list in.
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.podcasts.clear();
                fragment.podcasts.addAll(this.podcasts);
                fragment.sortPodcasts();
                fragment.setLoading(false);
                return;
        }
    }
}
