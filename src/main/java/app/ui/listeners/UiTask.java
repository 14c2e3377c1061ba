/*
 * Runs one of several follow-up tasks chosen by mode, using four untyped slots whose meaning
 * differs per mode. Mode 0 re-renders the description sheet, and modes 1 and 2 update
 * RecommendedActivity after its sections load or after work on one item ends. Mode 3 downloads an
 * update APK and posts the file or the exception to AboutFragment's handler; mode 4 replaces a
 * subscription's feed URL in SubscriptionStore. Mode 5 finishes an unsubscribe and removes that
 * podcast's downloads, and any other mode finishes adding a subscription. run() casts the slots
 * back, so each must hold the type its mode expects.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.work.ModeRunnable;

import com.github.torletra.R;
import com.github.torletra.ui.recommend.RecommendedActivity;

import app.dialog.BottomDialog;
import app.dialog.DialogBuilder;
import app.download.CancelHandle;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.cache.Item;
import app.episodes.SubscriptionFragment;
import okhttp3.Call;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;
import ui.settings.AboutFragment;
import ui.settings.ThrottledProgressCallback;
import update.CompatUtils;
import update.UpdateInfo;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class UiTask implements Runnable {
    public final int mode;
    public final Object payload;
    public final Object text;
    public final Object target;
    public final Object data;

    /**
     * Mode 4: payload is the context, text the new feed URL, target the fragment, data the podcast
     * being changed.
     */
    public UiTask(Context context, String newFeedUrl, SubscriptionFragment fragment, Podcast podcast) {
        this.mode = 4;
        this.payload = context;
        this.text = newFeedUrl;
        this.target = fragment;
        this.data = podcast;
    }

    /** The mode chooses which of the posted tasks runs. */
    @Override
    public final void run() {
        // Used only by mode 4: updated stays null and index stays -1 when no subscription matches.
        Podcast updated = null;
        int index = -1;
        int position = 0;
        switch (this.mode) {
            case 0: {
                ObjectRef renderHtmlHolder = (ObjectRef) this.data;
                Intrinsics.checkNotNullParameter(renderHtmlHolder, "$renderHtml");
                String description = (String) this.text;
                Intrinsics.checkNotNullParameter(description, "$description");
                Context context = (Context) this.payload;
                Intrinsics.checkNotNullParameter(context, "$context");
                TextView descriptionView = (TextView) this.target;
                // Skips the render when the sheet was closed before the posted task ran.
                if (descriptionView.isAttachedToWindow()) {
                    Object renderHtml = renderHtmlHolder.element;
                    if (renderHtml == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("renderHtml");
                        throw null;
                    }
                    // A false result means the HTML gave nothing to show, so the plain description
                    // is used instead.
                    if (!(Boolean) ((Function0) renderHtml).invoke()) {
                        DescriptionDialogs.setDescriptionText(descriptionView, description, context);
                    }
                }
                return;
            }
            case 1: {
                RecommendedActivity activity = (RecommendedActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinkedHashSet downloaded = (LinkedHashSet) this.text;
                ObjectRef error = (ObjectRef) this.data;
                // The loading flag and refresh are reset even when the activity is finishing.
                activity.loading = false;
                activity.setRefreshEnabled(true);
                if (!activity.isFinishing()) {
                    HashSet downloadedIds = activity.downloadedIds;
                    // The set is refilled in place with the downloaded ids from this load.
                    downloadedIds.clear();
                    downloadedIds.addAll(downloaded);
                    Object sections = this.payload;
                    // Null sections mean the load failed; the message and the error text are shown
                    // on two lines.
                    if (sections == null) {
                        activity.showStatus(activity.getString(R.string.rec_load_failed) + "\n" + error.element, false, true);
                    } else if (((List) sections).isEmpty()) {
                        String emptyText = activity.getString(R.string.rec_empty);
                        Intrinsics.checkNotNullExpressionValue(emptyText, "getString(...)");
                        activity.showStatus(emptyText, false, true);
                    } else {
                        activity.sections = (List) sections;
                        activity.rebuildRows();
                    }
                }
                return;
            }
            case 2: {
                RecommendedActivity activity = (RecommendedActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Item item = (Item) this.data;
                Intrinsics.checkNotNullParameter(item, "$item");
                Function1 onComplete = (Function1) this.payload;
                Intrinsics.checkNotNullParameter(onComplete, "$onComplete");
                HashSet pendingIds = activity.pendingIds;
                String feedUrl = item.feedUrl;
                // The item is no longer pending, whatever the outcome.
                pendingIds.remove(feedUrl);
                String errorMessage = (String) this.text;
                // A null error message means success: the feed is marked downloaded and the
                // activity result becomes RESULT_OK.
                if (errorMessage == null) {
                    activity.downloadedIds.add(feedUrl);
                    activity.setResult(Activity.RESULT_OK);
                }
                // Adapters are refreshed, and onComplete gets the error message or null, only
                // while the activity is not finishing.
                if (!activity.isFinishing()) {
                    BaseAdapter listAdapter = activity.listAdapter;
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    BaseAdapter sectionAdapter = activity.gridAdapter;
                    if (sectionAdapter != null) {
                        sectionAdapter.notifyDataSetChanged();
                    }
                    onComplete.invoke(errorMessage);
                }
                return;
            }
            case 3: {
                Context context = (Context) this.payload;
                UpdateInfo updateInfo = (UpdateInfo) this.target;
                AboutFragment aboutFragment = (AboutFragment) this.data;
                Intrinsics.checkNotNullParameter(aboutFragment, "this$0");
                Handler handler = aboutFragment.handler;
                BottomDialog bottomDialog = (BottomDialog) this.text;
                try {
                    // State shared with ThrottledProgressCallback across its progress calls.
                    LongRef progressState = new LongRef();
                    Intrinsics.checkNotNull(context);
                    // The download runs inside this task; success posts the file and any exception
                    // posts that exception, each as a ModeRunnable on the fragment's handler.
                    File file = CompatUtils.downloadApk(context, updateInfo, new ThrottledProgressCallback(progressState, aboutFragment, bottomDialog));
                    handler.post(new ModeRunnable(aboutFragment, bottomDialog, file, 8));
                } catch (Exception exception) {
                    handler.post(new ModeRunnable(aboutFragment, bottomDialog, exception, 5));
                }
                return;
            }
            case 4: {
                String feedUrl = (String) this.text;
                SubscriptionFragment fragment = (SubscriptionFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Podcast podcast = (Podcast) this.data;
                Intrinsics.checkNotNullParameter(podcast, "$podcast");
                SubscriptionStore store = SubscriptionStore.INSTANCE;
                Context context = (Context) this.payload;
                Intrinsics.checkNotNull(context);
                // A mutable copy so one entry can be replaced before the list is written back.
                ArrayList subscriptions = (ArrayList) CollectionsKt.toMutableList(store.loadSubscriptions(context));
                // Finds the first subscription whose feed URL equals the podcast's current one.
                for (Podcast subscription : (ArrayList<Podcast>) subscriptions) {
                    if (subscription.feedUrl.equals(podcast.feedUrl)) {
                        index = position;
                        break;
                    }
                    position++;
                }
                if (index >= 0) {
                    Podcast current = (Podcast) subscriptions.get(index);
                    String title = current.title;
                    String author = current.author;
                    String description = current.description;
                    String imageUrl = current.imageUrl;
                    Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
                    String link = current.link;
                    List episodes = current.episodes;
                    // Only the feed URL changes; title, author, description, image, link and
                    // episodes come from the stored entry, not from the podcast argument.
                    updated = new Podcast(feedUrl, title, author, description, imageUrl, link, episodes);
                    subscriptions.set(index, updated);
                    store.replaceSubscriptions(context, subscriptions);
                }
                // Posted whether or not a match was found; updated is null when none was, and the
                // original podcast is passed along.
                fragment.handler.post(new ModeRunnable(fragment, updated, podcast, 11));
                return;
            }
            case 5: {
                SubscriptionFragment fragment = (SubscriptionFragment) this.target;
                ObjectRef error = (ObjectRef) this.data;
                ObjectRef loadedEpisodes = (ObjectRef) this.text;
                Podcast podcast = (Podcast) this.payload;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(podcast, "$podcast");
                // Nothing runs once the fragment is detached or has no view.
                if (fragment.isAdded() && fragment.getView() != null) {
                    // A stored exception means the unsubscribe failed; only a timed notice is
                    // shown and downloads are left in place.
                    if ((Exception) error.element != null) {
                        Context context = fragment.requireContext();
                        String title = fragment.getString(R.string.subs_unsubscribe_title);
                        String message = fragment.getString(R.string.subs_unsubscribe_failed);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        DialogBuilder.buildNotice(context, title, message, 3400L).show();
                    } else {
                        // The reloaded list replaces podcasts when present; null keeps the current
                        // list.
                        List episodes = (List) loadedEpisodes.element;
                        if (episodes != null) {
                            fragment.podcasts.clear();
                            fragment.podcasts.addAll(episodes);
                        }
                        String feedUrl = podcast.feedUrl;
                        String title = podcast.title;
                        Object lock = DownloadManager.lock;
                        // Cancel and delete every download that belongs to this podcast
                        removeDownloads: {
                            synchronized (lock) {
                                Iterable tasks = DownloadManager.tasks.values();
                                Intrinsics.checkNotNullExpressionValue(tasks, "<get-values>(...)");
                                ArrayList matching = new ArrayList<>();
                                for (Object o : tasks) {
                                    DownloadTask task = (DownloadTask) o;
                                    Intrinsics.checkNotNull(task);
                                    String taskFeedUrl = task.feedUrl;
                                    // Tasks match on feed URL when both URLs are non-blank,
                                    // otherwise on equal podcast titles; a task with a blank
                                    // feedUrl therefore matches by title alone.
                                    if (!StringsKt.isBlank(taskFeedUrl) && !StringsKt.isBlank(feedUrl) ? taskFeedUrl.equals(feedUrl) : task.podcastTitle.equals(title)) {
                                        matching.add(o);
                                    }
                                }
                                // Ids are collected first so the task map is not changed while its
                                // values are being walked.
                                ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matching, 10));
                                for (DownloadTask task : (ArrayList<DownloadTask>) matching) {
                                    ids.add(task.id);
                                }
                                // With no matching task the block is left early, skipping
                                // saveTasks, notifyListeners and startPendingDownloads.
                                if (ids.isEmpty()) {
                                    break removeDownloads;
                                }
                                for (String id : (ArrayList<String>) ids) {
                                    DownloadTask task = (DownloadTask) DownloadManager.tasks.remove(id);
                                    if (task == null) {
                                        continue;
                                    }
                                    CancelHandle handle = (CancelHandle) DownloadManager.activeCalls.remove(id);
                                    if (handle != null) {
                                        // The flag is set before the network call is cancelled,
                                        // and both happen only when the task had an active handle.
                                        handle.cancelled = true;
                                        Call call = handle.call;
                                        if (call != null) {
                                            call.cancel();
                                        }
                                    }
                                    // Both the finished file and its .part file are deleted;
                                    // File.delete just returns false when a file is absent.
                                    new File(task.filePath).delete();
                                    new File(task.filePath + ".part").delete();
                                }
                                // The trimmed task list is saved while the lock is still held.
                                DownloadManager.saveTasks();
                            }
                            // Listeners are told and queued downloads are started after the lock
                            // is released.
                            DownloadManager.notifyListeners();
                            DownloadManager.startPendingDownloads();
                        }
                        // Runs after the download cleanup, whether or not any task matched.
                        fragment.updateContent();
                        fragment.onUnsubscribed();
                    }
                }
                return;
            }
            default: {
                SubscriptionFragment fragment = (SubscriptionFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ObjectRef error = (ObjectRef) this.data;
                ObjectRef loadedEpisodes = (ObjectRef) this.text;
                ObjectRef loadedPodcast = (ObjectRef) this.payload;
                if (fragment.isAdded() && fragment.getView() != null) {
                    fragment.setLoading(false);
                    Exception exception = (Exception) error.element;
                    if (exception != null) {
                        fragment.showError(exception, R.string.subs_add_failed_title);
                    } else {
                        List episodes = (List) loadedEpisodes.element;
                        if (episodes != null) {
                            ArrayList list = fragment.podcasts;
                            list.clear();
                            list.addAll(episodes);
                            // Sorted before the content is redrawn.
                            fragment.sortPodcasts();
                            fragment.updateContent();
                        }
                        Podcast podcast = (Podcast) loadedPodcast.element;
                        if (podcast != null) {
                            fragment.showDetail(podcast);
                        } else {
                            // Neither an error nor a podcast still counts as a failure and is
                            // reported with a generic message.
                            fragment.showError(new IOException(fragment.getString(R.string.error_generic)), R.string.subs_add_failed_title);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Mode 3: payload is the context, target the update info, data the about fragment, text the
     * progress dialog.
     */
    public UiTask(Context context, UpdateInfo updateInfo, AboutFragment aboutFragment, BottomDialog bottomDialog) {
        this.mode = 3;
        this.payload = context;
        this.target = updateInfo;
        this.data = aboutFragment;
        this.text = bottomDialog;
    }

    /**
     * Mode 1: payload holds the loaded sections, or null on failure; text holds the downloaded ids
     * and data the error reference.
     */
    public UiTask(RecommendedActivity activity, LinkedHashSet downloaded, List sections, ObjectRef error) {
        this.mode = 1;
        this.target = activity;
        this.text = downloaded;
        this.payload = sections;
        this.data = error;
    }

    /**
     * Constructor for the remaining modes: the last argument is the mode, and that mode's branch
     * in run() fixes each slot's type.
     */
    public UiTask(Object object, Object object2, Serializable serializable, Object object3, int n2) {
        this.mode = n2;
        this.target = object;
        this.data = object2;
        this.text = serializable;
        this.payload = object3;
    }
}
