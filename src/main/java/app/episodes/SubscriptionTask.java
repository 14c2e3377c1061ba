/*
 * Runs one of three subscription jobs, chosen by which constructor built it. Mode 0 reads an OPML
 * document from a Uri and fetches each listed feed with one retry. It counts imports, failures and
 * duplicates in Ref.IntRef holders, posts progress to the fragment's handler, and finally posts a
 * mode 2 task with the same holders. Mode 2 dismisses the progress dialog, shows the import
 * summary and calls onImportFinished. Mode 1 applies a single refreshed podcast to the open detail
 * view: it counts new episodes, replaces the list entry, keeps the scroll position, saves a
 * snapshot and reports the outcome.
 */
package app.episodes;

import com.github.torletra.R;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.work.ModeRunnable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chapters.ChapterLoadTask;
import kotlin.collections.CollectionsKt;
import app.dialog.BottomDialog;
import app.feed.PodcastUtils;
import kotlin.io.CloseableKt;
import app.podcast.Episode;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import app.dialog.DialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParserException;

public final class SubscriptionTask implements Runnable {

    /**
     * 0 runs the OPML import, 1 applies a detail refresh, and 2 shows the import summary; each
     * constructor fixes the mode.
     */
    public final int mode;

    /**
     * The four untyped slots mean different things in each mode, so every cast in run() must match
     * the constructor that set the mode.
     */
    public final Object first;

    public final Object second;

    public final SubscriptionFragment owner;

    public final Object third;

    public final Object fourth;

    /**
     * Mode 1: podcastRef holds the refreshed podcast or null, and errorRef holds the failure used
     * when it is null.
     */
    public SubscriptionTask(SubscriptionFragment subscriptionFragment,
            Ref.ObjectRef podcastRef, Ref.ObjectRef errorRef, Podcast podcast, Context context) {
        this.mode = 1;
        this.owner = subscriptionFragment;
        this.second = podcastRef;
        this.third = errorRef;
        this.fourth = podcast;
        this.first = context;
    }

    /**
     * Mode 2: the three counters come from a finished mode 0 run, which fills them before posting
     * this task.
     */
    public SubscriptionTask(BottomDialog dialog, SubscriptionFragment subscriptionFragment,
            Ref.IntRef imported, Ref.IntRef failed, Ref.IntRef duplicates) {
        this.mode = 2;
        this.third = dialog;
        this.owner = subscriptionFragment;
        this.first = imported;
        this.second = failed;
        this.fourth = duplicates;
    }

    /**
     * Mode 0: knownFeedUrls is changed in place; every attempted URL and every fetched podcast's
     * feed URL is added to it.
     */
    public SubscriptionTask(Context context, Uri uri, SubscriptionFragment subscriptionFragment,
            BottomDialog dialog, LinkedHashSet knownFeedUrls) {
        this.mode = 0;
        this.first = context;
        this.second = uri;
        this.owner = subscriptionFragment;
        this.third = dialog;
        this.fourth = knownFeedUrls;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                SubscriptionFragment subscriptionFragment = this.owner;
                Context context = (Context) this.first;
                Uri uri = (Uri) this.second;
                BottomDialog progressDialog = (BottomDialog) this.third;
                LinkedHashSet knownFeedUrls = (LinkedHashSet) this.fourth;
                Handler handler = subscriptionFragment.handler;
                Intrinsics.checkNotNullParameter(uri, "$uri");
                // Stays null if the stream cannot be opened or parsing throws, because the outer
                // catch swallows any exception.
                List list = null;
                try {
                    InputStream input = context.getContentResolver().openInputStream(uri);
                    if (input != null) {
                        List parsed;
                        // closeFinally closes the input both after a successful parse and when
                        // parsing throws; in the second case the exception goes on to the outer
                        // catch.
                        try {
                            parsed = PodcastUtils.parseOpml(input);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(input, th);
                                throw th2;
                            }
                        }
                        CloseableKt.closeFinally(input, null);
                        list = parsed;
                    }
                } catch (Exception unused) {
                }
                // With nothing to import, the ModeRunnable is posted and no counters or summary
                // task are created.
                if (list == null || list.isEmpty()) {
                    handler.post(new ModeRunnable(progressDialog, subscriptionFragment, list, 9));
                    return;
                }
                Ref.IntRef importedCount = new Ref.IntRef();
                Ref.IntRef failedCount = new Ref.IntRef();
                Ref.IntRef duplicateCount = new Ref.IntRef();
                Iterator it = list.iterator();
                int i = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int nextIndex = i + 1;
                    // Guards the running index against int overflow before it is used.
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String feedUrl = (String) next;
                    // A progress update with the current index is posted for each URL before its
                    // fetch, duplicates included.
                    handler.post(new ChapterLoadTask(
                            subscriptionFragment, progressDialog, i, list, 1));
                    // add returns false for a URL already known, whether from earlier
                    // subscriptions or an earlier line of this OPML; a URL listed twice counts as
                    // one attempt and one duplicate.
                    if (knownFeedUrls.add(feedUrl)) {
                        try {
                            Intrinsics.checkNotNullParameter(feedUrl, "feedUrl");
                            IOException iOException = null;
                            boolean imported = false;
                            // Two attempts; a parse error is not retried.
                            int attempt = 0;
                            // Trace: if the first fetch throws an IOException not caused by an
                            // XmlPullParserException, the task sleeps 500 ms and tries again. If
                            // the second fetch also fails, the loop ends with imported false and
                            // the stored exception is thrown. An interrupt during the sleep ends
                            // the retries at once.
                            while (attempt < 2) {
                                Podcast podcast;
                                try {
                                    podcast = PodcastUtils.fetchFeed(feedUrl);
                                } catch (IOException e) {
                                    iOException = e;
                                    if (iOException.getCause() instanceof XmlPullParserException) {
                                        throw iOException;
                                    }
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
                                // The fetched podcast's own feed URL is also recorded, so a later
                                // line naming that URL counts as a duplicate even if it differs
                                // from the listed one.
                                SubscriptionStore.INSTANCE.addSubscription(context, podcast);
                                knownFeedUrls.add(podcast.feedUrl);
                                importedCount.element++;
                                imported = true;
                                break;
                            }
                            if (!imported) {
                                if (iOException == null) {
                                    throw new IOException("无法加载订阅");
                                }
                                throw iOException;
                            }
                        } catch (Exception unused) {
                            failedCount.element++;
                        }
                    } else {
                        duplicateCount.element++;
                    }
                    i = nextIndex;
                }
                // Posted after all the progress updates, so on the handler the summary runs after
                // them.
                handler.post(new SubscriptionTask(
                        progressDialog, subscriptionFragment, importedCount, failedCount, duplicateCount));
                return;
            case 1:
                SubscriptionFragment fragment = this.owner;
                Ref.ObjectRef podcastRef = (Ref.ObjectRef) this.second;
                Ref.ObjectRef errorRef = (Ref.ObjectRef) this.third;
                Podcast oldPodcast = (Podcast) this.fourth;
                Context appContext = (Context) this.first;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Nothing in the fragment is touched unless both isAdded() and getView() are satisfied.
                if (fragment.isAdded() && fragment.getView() != null) {
                    // The flag is cleared before the outcome is checked, so it is reset on both
                    // success and failure.
                    fragment.refreshingDetail = false;
                    SwipeRefreshLayout swipeRefreshLayout = fragment.detailSwipeRefresh;
                    if (swipeRefreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("detailSwipeRefresh");
                        throw null;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    Podcast refreshed = (Podcast) podcastRef.element;
                    // A null result means the refresh failed, and the error path below runs.
                    if (refreshed != null) {
                        Iterable<Episode> oldEpisodes = oldPodcast.episodes;
                        // New episodes are those in the refreshed list with a non-blank audio URL
                        // not found among the old podcast's audio URLs. Example: old A, B and new
                        // A, B, C, blank give 1; C listed twice would count 2.
                        HashSet oldAudioUrls = new HashSet();
                        Iterator oldEpisodeIterator = oldEpisodes.iterator();
                        while (true) {
                            if (!oldEpisodeIterator.hasNext()) {
                                break;
                            }
                            oldAudioUrls.add(((Episode) oldEpisodeIterator.next()).audioUrl);
                        }
                        List<Episode> newEpisodes = refreshed.episodes;
                        boolean isEmpty = newEpisodes.isEmpty();
                        int newCount = 0;
                        if (isEmpty) {
                            newCount = 0;
                        } else {
                            for (Episode episode : newEpisodes) {
                                // Stops the count if it overflows past Integer.MAX_VALUE.
                                if (!StringsKt.isBlank(episode.audioUrl) && !oldAudioUrls.contains(episode.audioUrl) && (newCount = newCount + 1) < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                        ArrayList podcasts = fragment.podcasts;
                        // Linear search for the first entry with an equal feed URL; if none
                        // matches, the list is left as is but the podcast still becomes
                        // selectedPodcast.
                        Iterator podcastIterator = podcasts.iterator();
                        int index = 0;
                        while (true) {
                            if (!podcastIterator.hasNext()) {
                                index = -1;
                                break;
                            } else if (((Podcast) podcastIterator.next()).feedUrl.equals(refreshed.feedUrl)) {
                                break;
                            } else {
                                index++;
                            }
                        }
                        if (index >= 0) {
                            podcasts.set(index, refreshed);
                        }
                        fragment.selectedPodcast = refreshed;
                        TextView titleView = fragment.detailTitle;
                        if (titleView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("detailTitle");
                            throw null;
                        }
                        String displayTitle = refreshed.title;
                        // A blank title falls back to the feed URL, so the header is never left
                        // blank.
                        if (StringsKt.isBlank(displayTitle)) {
                            displayTitle = refreshed.feedUrl;
                        }
                        titleView.setText(displayTitle);
                        AdapterView<ListAdapter> listForPosition = fragment.episodeList;
                        if (listForPosition == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        // The first visible row and its pixel offset are taken before the adapter
                        // is replaced and restored afterwards, so the list stays on the same row.
                        int firstVisiblePosition = listForPosition.getFirstVisiblePosition();
                        ListView listForOffset = fragment.episodeList;
                        if (listForOffset == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        View firstChild = listForOffset.getChildAt(0);
                        int top = firstChild != null ? firstChild.getTop() : 0;
                        ListView listForAdapter = fragment.episodeList;
                        if (listForAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        listForAdapter.setAdapter(new PodcastEpisodeAdapter(fragment, refreshed));
                        ListView listForSelection = fragment.episodeList;
                        if (listForSelection == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        listForSelection.setSelectionFromTop(firstVisiblePosition, top);
                        // Sorting comes after the replacement and before the snapshot, so the
                        // saved order matches the displayed list.
                        fragment.sortPodcasts();
                        fragment.updateContent();
                        List snapshot = CollectionsKt.toList(podcasts);
                        Executor executor = fragment.executor;
                        // With no executor the refresh is shown but not saved.
                        if (executor != null) {
                            executor.execute(new SnapshotSaveTask(appContext, snapshot, 1));
                        }
                        // While hidden, the refresh is applied and saved but no dialog is shown.
                        if (!fragment.isHidden()) {
                            Context toastContext = fragment.requireContext();
                            String title = fragment.getString(R.string.subs_refresh_done_title);
                            String message = fragment.getString(R.string.subs_refresh_new_episodes, Integer.valueOf(newCount));
                            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                            DialogBuilder.make(toastContext, title, message, 2600L).show();
                            return;
                        }
                        return;
                    }
                    // With no recorded error, a generic IOException is built, so showError always
                    // gets an exception.
                    Exception exc = (Exception) errorRef.element;
                    if (exc == null) {
                        exc = new IOException(fragment.getString(R.string.error_generic));
                    }
                    fragment.showError(exc, R.string.subs_refresh_failed_title);
                    return;
                }
                return;
            default:
                SubscriptionFragment owner = this.owner;
                BottomDialog dialog = (BottomDialog) this.third;
                Ref.IntRef importedTotal = (Ref.IntRef) this.first;
                Ref.IntRef failedTotal = (Ref.IntRef) this.second;
                Ref.IntRef duplicateTotal = (Ref.IntRef) this.fourth;
                // The dialog is dismissed even when the fragment is no longer added, so it never
                // stays open after the import.
                dialog.dismiss();
                if (owner.isAdded()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(owner.getString(
                            R.string.subs_import_summary,
                            Integer.valueOf(importedTotal.element),
                            Integer.valueOf(failedTotal.element)));
                    // Example: 5 imported, 1 failed and 2 duplicates give the summary line, a
                    // newline, then the duplicates line; with 0 duplicates only the first line is
                    // shown.
                    if (duplicateTotal.element > 0) {
                        sb.append("\n");
                        sb.append(owner.getString(R.string.subs_import_duplicates, Integer.valueOf(duplicateTotal.element)));
                    }
                    String summary = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(summary, "toString(...)");
                    DialogBuilder.make(
                            owner.requireContext(),
                            owner.getString(R.string.subs_import_done_title),
                            summary,
                            2600L).show();
                    // Called only when the fragment is added, after the summary dialog is shown.
                    owner.onImportFinished();
                    return;
                }
                return;
        }
    }
}
