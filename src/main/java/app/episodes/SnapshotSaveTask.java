/*
 * Background job that writes a whole list of podcasts to SubscriptionStore through
 * replaceSubscriptions. Callers hand a copied snapshot of the fragment's list to an executor, so
 * the save does not read the list while the UI keeps changing it. Mode 0 comes from the all-feeds
 * refresh and mode 1 from a single-podcast refresh. The two modes differ only in how they check
 * the stored fields for null.
 */
package app.episodes;

import android.content.Context;

import java.util.List;

import app.podcast.SubscriptionStore;
import kotlin.jvm.internal.Intrinsics;

public final class SnapshotSaveTask implements Runnable {
    public final int mode;

    public final Context context;

    /**
     * A snapshot taken by the caller; whatever it holds when run() executes replaces the stored
     * subscriptions.
     */
    public final List snapshot;

    public SnapshotSaveTask(Context context, List list, int mode) {
        this.mode = mode;
        this.context = context;
        this.snapshot = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches replace the stored subscriptions with the snapshot; neither adds to them.
        switch (this.mode) {
            case 0:
                Context context = this.context;
                Intrinsics.checkNotNullParameter(context, "$appContext");
                List list = this.snapshot;
                Intrinsics.checkNotNullParameter(list, "$snapshot");
                SubscriptionStore.INSTANCE.replaceSubscriptions(context, list);
                return;
            default:
                List subscriptions = this.snapshot;
                Intrinsics.checkNotNullParameter(subscriptions, "$snapshot");
                SubscriptionStore subscriptionStore = SubscriptionStore.INSTANCE;
                Context storeContext = this.context;
                Intrinsics.checkNotNull(storeContext);
                subscriptionStore.replaceSubscriptions(storeContext, subscriptions);
                return;
        }
    }
}
