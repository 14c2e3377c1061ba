package app.episodes;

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

/**
 * Runs one of three jobs picked by mode; the four Object fields hold different types per mode, so
 * each case casts them back in the order its constructor stored them.
 */
public final class SubscriptionTask implements Runnable {

    public final int mode;

    public final Object first;

    public final Object second;

    public final SubscriptionFragment owner;

    public final Object third;

    public final Object fourth;

    /**
     * Mode 1 applies a finished detail refresh to the fragment. second holds the refreshed
     * podcast, or null on failure; third holds the error; fourth is the podcast as it was before
     * the refresh.
     */
    public SubscriptionTask(SubscriptionFragment subscriptionFragment,
            Ref.ObjectRef formatState, Ref.ObjectRef formatState2, Podcast podcast, Context context) {
        this.mode = 1;
        this.owner = subscriptionFragment;
        this.second = formatState;
        this.third = formatState2;
        this.fourth = podcast;
        this.first = context;
    }

    /**
     * Mode 2 shows the import summary. first counts imported feeds, second counts failed ones,
     * fourth counts skipped duplicates.
     */
    public SubscriptionTask(BottomDialog bottomDialog, SubscriptionFragment subscriptionFragment,
            Ref.IntRef intRef, Ref.IntRef intRef2, Ref.IntRef intRef3) {
        this.mode = 2;
        this.third = bottomDialog;
        this.owner = subscriptionFragment;
        this.first = intRef;
        this.second = intRef2;
        this.fourth = intRef3;
    }

    /**
     * Mode 0 imports an OPML file from uri. The set holds feed URLs already known, so they are
     * skipped, and it gains each URL as it is imported.
     */
    public SubscriptionTask(Context context, Uri uri, SubscriptionFragment subscriptionFragment,
            BottomDialog bottomDialog, LinkedHashSet linkedHashSet) {
        this.mode = 0;
        this.first = context;
        this.second = uri;
        this.owner = subscriptionFragment;
        this.third = bottomDialog;
        this.fourth = linkedHashSet;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                SubscriptionFragment subscriptionFragment = this.owner;
                Context context = (Context) this.first;
                Uri uri = (Uri) this.second;
                BottomDialog bottomDialog = (BottomDialog) this.third;
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.fourth;
                Handler handler = subscriptionFragment.handler;
                // Any failure to open or parse the file is swallowed and ends up on the same path
                // as an empty feed list.
                Intrinsics.checkNotNullParameter(uri, "$uri");
                List list = null;
                try {
                    InputStream openInputStream = context.getContentResolver().openInputStream(uri);
                    if (openInputStream != null) {
                        List parsed;
                        try {
                            parsed = PodcastUtils.parseOpml(openInputStream);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(openInputStream, th);
                                throw th2;
                            }
                        }
                        CloseableKt.closeFinally(openInputStream, null);
                        list = parsed;
                    }
                } catch (Exception unused) {
                }
                // A null or empty list ends the import at once, and no summary is posted.
                if (list == null || list.isEmpty()) {
                    handler.post(new ModeRunnable(bottomDialog, subscriptionFragment, list, 9));
                    return;
                }
                Ref.IntRef intRef = new Ref.IntRef();
                Ref.IntRef intRef2 = new Ref.IntRef();
                Ref.IntRef intRef3 = new Ref.IntRef();
                Iterator it = list.iterator();
                int i = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int i3 = i + 1;
                    // i wraps negative only after more than Integer.MAX_VALUE items; the helper
                    // throws first, so the throw null is never reached.
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String str = (String) next;
                    // Progress is posted before each fetch, so it advances for skipped and failed
                    // entries as well.
                    handler.post(new ChapterLoadTask(
                            subscriptionFragment, bottomDialog, i, list, 1));
                    // add returns false for a URL already in the set, and that entry counts as a
                    // duplicate without being fetched.
                    if (linkedHashSet.add(str)) {
                        try {
                            Intrinsics.checkNotNullParameter(str, "feedUrl");
                            IOException iOException = null;
                            boolean imported = false;
                            // Two attempts; a parse error is not retried.
                            int i5 = 0;
                            while (i5 < 2) {
                                Podcast podcast;
                                try {
                                    podcast = PodcastUtils.fetchFeed(str);
                                } catch (IOException e) {
                                    iOException = e;
                                    // A parse error would fail again, so it is rethrown at once
                                    // instead of spending the second attempt.
                                    if (iOException.getCause() instanceof XmlPullParserException) {
                                        throw iOException;
                                    }
                                    // The 500 ms pause comes only after the first failure. An
                                    // interrupt during it gives up and keeps the fetch error.
                                    if (i5 < 1) {
                                        try {
                                            Thread.sleep(500L);
                                        } catch (InterruptedException unused2) {
                                            throw iOException;
                                        }
                                    }
                                    i5++;
                                    continue;
                                }
                                SubscriptionStore.INSTANCE.addSubscription(context, podcast);
                                // The feed's own URL is recorded too, so a later entry that
                                // resolves to the same feed counts as a duplicate.
                                linkedHashSet.add(podcast.feedUrl);
                                intRef.element++;
                                imported = true;
                                break;
                            }
                            if (!imported) {
                                // Only reachable if the loop ended without a recorded IOException;
                                // the generic error still counts the entry as failed.
                                if (iOException == null) {
                                    throw new IOException("无法加载订阅");
                                }
                                throw iOException;
                            }
                        } catch (Exception unused3) {
                            intRef2.element++;
                        }
                    } else {
                        intRef3.element++;
                    }
                    i = i3;
                }
                // All three counters are final by now; the summary runs through the handler.
                handler.post(new SubscriptionTask(
                        bottomDialog, subscriptionFragment, intRef, intRef2, intRef3));
                return;
            case 1:
                SubscriptionFragment subscriptionFragment2 = this.owner;
                Ref.ObjectRef formatState = (Ref.ObjectRef) this.second;
                Ref.ObjectRef formatState2 = (Ref.ObjectRef) this.third;
                Podcast podcast2 = (Podcast) this.fourth;
                Context context2 = (Context) this.first;
                Intrinsics.checkNotNullParameter(subscriptionFragment2, "this$0");
                // Nothing in the fragment is touched unless both n() and E are satisfied.
                if (subscriptionFragment2.isAdded() && subscriptionFragment2.getView() != null) {
                    subscriptionFragment2.refreshingDetail = false;
                    SwipeRefreshLayout swipeRefreshLayout = subscriptionFragment2.detailSwipeRefresh;
                    if (swipeRefreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("detailSwipeRefresh");
                        throw null;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // A null value means the refresh failed, and control drops to the error path
                    // below.
                    Podcast podcast3 = (Podcast) formatState.element;
                    if (podcast3 != null) {
                        // New episodes are counted against the audio URLs of the podcast as it was
                        // before the refresh.
                        Iterable<Episode> iterable = ((Podcast) podcast2).episodes;
                        HashSet hashSet = new HashSet();
                        Iterator it2 = iterable.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            hashSet.add(((Episode) it2.next()).audioUrl);
                        }
                        List<Episode> list2 = podcast3.episodes;
                        boolean isEmpty = list2.isEmpty();
                        int i6 = 0;
                        if (isEmpty) {
                            i6 = 0;
                        } else {
                            for (Episode episode : list2) {
                                // Blank URLs never count. Example: old A,B and new A,B,C plus a
                                // blank one gives 1.
                                if (!StringsKt.isBlank(episode.audioUrl) && !hashSet.contains(episode.audioUrl) && (i6 = i6 + 1) < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                        ArrayList arrayList = subscriptionFragment2.podcasts;
                        Iterator it3 = arrayList.iterator();
                        int i8 = 0;
                        while (true) {
                            if (!it3.hasNext()) {
                                i8 = -1;
                                break;
                            } else if (((Podcast) it3.next()).feedUrl.equals(podcast3.feedUrl)) {
                                break;
                            } else {
                                i8++;
                            }
                        }
                        // A podcast absent from the list is not added, but the detail view still
                        // shows it.
                        if (i8 >= 0) {
                            arrayList.set(i8, podcast3);
                        }
                        subscriptionFragment2.selectedPodcast = podcast3;
                        TextView textView = subscriptionFragment2.detailTitle;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("detailTitle");
                            throw null;
                        }
                        String str2 = podcast3.title;
                        if (StringsKt.isBlank(str2)) {
                            str2 = podcast3.feedUrl;
                        }
                        textView.setText(str2);
                        AdapterView<ListAdapter> adapterView = subscriptionFragment2.episodeList;
                        if (adapterView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        // The scroll position and the top offset of the first child are read
                        // before the adapter is swapped, then restored, so the list does not jump
                        // back to the top.
                        int firstVisiblePosition = adapterView.getFirstVisiblePosition();
                        ListView listView = subscriptionFragment2.episodeList;
                        if (listView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        View childAt = listView.getChildAt(0);
                        int top = childAt != null ? childAt.getTop() : 0;
                        ListView listView2 = subscriptionFragment2.episodeList;
                        if (listView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        listView2.setAdapter(new PodcastEpisodeAdapter(subscriptionFragment2, podcast3));
                        ListView listView3 = subscriptionFragment2.episodeList;
                        if (listView3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("episodeList");
                            throw null;
                        }
                        listView3.setSelectionFromTop(firstVisiblePosition, top);
                        subscriptionFragment2.sortPodcasts();
                        subscriptionFragment2.updateContent();
                        List snapshot = CollectionsKt.toList(arrayList);
                        Executor executor = subscriptionFragment2.executor;
                        // Without an executor the updated list is not saved.
                        if (executor != null) {
                            executor.execute(new SnapshotSaveTask(context2, snapshot, 1));
                        }
                        if (!subscriptionFragment2.isHidden()) {
                            Context toastContext = subscriptionFragment2.requireContext();
                            String title = subscriptionFragment2.getString(2131624105);
                            String message = subscriptionFragment2.getString(2131624107, Integer.valueOf(i6));
                            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                            DialogBuilder.make(toastContext, title, message, 2600L).show();
                            return;
                        }
                        return;
                    }
                    // Falls back to a generic IOException when no error was captured either.
                    Exception exc = (Exception) formatState2.element;
                    if (exc == null) {
                        exc = new IOException(subscriptionFragment2.getString(2131624142));
                    }
                    subscriptionFragment2.showError(exc, 2131624106);
                    return;
                }
                return;
            default:
                SubscriptionFragment subscriptionFragment3 = this.owner;
                BottomDialog bottomDialog2 = (BottomDialog) this.third;
                Ref.IntRef intRef4 = (Ref.IntRef) this.first;
                Ref.IntRef intRef5 = (Ref.IntRef) this.second;
                Ref.IntRef intRef6 = (Ref.IntRef) this.fourth;
                // The dialog is dismissed even when no summary can be shown.
                bottomDialog2.dismiss();
                if (subscriptionFragment3.isAdded()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(subscriptionFragment3.getString(
                            2131624036,
                            Integer.valueOf(intRef4.element),
                            Integer.valueOf(intRef5.element)));
                    // The duplicates line is added only when at least one was skipped.
                    if (intRef6.element > 0) {
                        sb.append("\n");
                        sb.append(subscriptionFragment3.getString(2131624037, Integer.valueOf(intRef6.element)));
                    }
                    String sb2 = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                    DialogBuilder.make(
                            subscriptionFragment3.requireContext(),
                            subscriptionFragment3.getString(2131624033),
                            sb2,
                            2600L).show();
                    subscriptionFragment3.onImportFinished();
                    return;
                }
                return;
        }
    }
}
