/*
 * Shows the downloads either as a flat list of tasks or as per-feed groups, with a detail screen
 * for one feed; the downloads_by_podcast setting and selectedPodcast decide which. onViewCreated
 * binds the views, creates three adapters, registers the download and playback listeners and calls
 * refresh. onResume and onHiddenChanged call refresh again, and onDestroyView unregisters the
 * listeners and drops the adapters. refresh copies DownloadManager.tasks under
 * DownloadManager.lock, then derives the groups, the summary line and the detail rows from that
 * one sorted list. Static helpers that take the fragment build the remove dialog and set up image
 * buttons.
 */
package app.download.ui;

import com.github.torletra.R;
import app.podcast.SubscriptionStore;
import app.chapters.SortComparator;
import app.content.TextFormats;
import app.dialog.DialogBuilder;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.EpisodeIndex;
import app.download.NewestFirstComparator;
import app.playback.PlaybackController;
import app.ui.listeners.ActionDispatcher;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import app.work.ModeRunnable;
import app.ui.listeners.DetailBackCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The view fields below stay null until onViewCreated binds them, and refresh throws if it runs
 * before that.
 */
public final class DownloadsFragment extends Fragment {
    public ListView downloadList;
    public View emptyView;
    public TextView summaryView;
    public View listScreen;
    public View detailScreen;
    public TextView detailTitle;
    public ListView detailList;
    public View detailEmptyView;
    /**
     * Feed URL of the podcast whose detail screen is open, or null for the list screen; refresh
     * compares it with DownloadTask.feedUrl and clears it when grouping by podcast is off.
     */
    public String selectedPodcast;
    /**
     * listAdapter and detailAdapter are built with mode 0 and groupAdapter with mode 1;
     * downloadList switches between listAdapter and groupAdapter in refresh, and onDestroyView
     * sets all three to null.
     */
    public DownloadListAdapter listAdapter;
    public DownloadListAdapter groupAdapter;
    public DownloadListAdapter detailAdapter;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * refresh enables it only while the detail screen is visible, and onViewCreated registers it
     * against the view lifecycle owner.
     */
    public final DetailBackCallback backCallback = new DetailBackCallback(1, this);
    /**
     * Added to DownloadManager.listeners in onViewCreated and removed in onDestroyView, so it
     * stays registered only while a view exists.
     */
    public final DownloadRefreshCallback downloadsListener = new DownloadRefreshCallback(0, this);
    /**
     * Added to PlaybackController in onViewCreated and removed in onDestroyView, so it has the
     * same lifetime as downloadsListener.
     */
    public final ActionDispatcher downloadsObserver = new ActionDispatcher(1, this);

    public DownloadsFragment() {
        super(R.layout.fragment_downloads);
    }

    /**
     * Builds a confirm dialog whose message includes the task's episode title and passes an
     * ActionTask wrapping the task as its callback. requireContext throws if the fragment is not
     * attached. The cancel label is read from the context, while the other strings come from the
     * fragment.
     */
    public static final void showRemoveDialog(DownloadsFragment downloadsFragment, DownloadTask downloadTask) {
        Context context = downloadsFragment.requireContext();
        String title = downloadsFragment.getString(R.string.download_action_title);
        String message = downloadsFragment.getString(R.string.download_action_message, downloadTask.episodeTitle);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        String confirmText = downloadsFragment.getString(R.string.download_action_confirm);
        Intrinsics.checkNotNullExpressionValue(confirmText, "getString(...)");
        ActionTask callback = new ActionTask(downloadTask, 0);
        DialogBuilder.create(context, title, message, confirmText, context.getString(R.string.cancel), callback).show();
    }

    /**
     * A zero icon or null action hides the button and clears its listener, so an action bound
     * earlier cannot fire.
     */
    public static final void bindButton(DownloadsFragment downloadsFragment, ImageButton imageButton, int iconRes, int descRes, Function0 action) {
        // getClass throws NullPointerException at once if the fragment is null.
        downloadsFragment.getClass();
        if (iconRes == 0 || action == null) {
            imageButton.setVisibility(View.GONE);
            imageButton.setOnClickListener(null);
            return;
        }
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(iconRes);
        imageButton.setContentDescription(downloadsFragment.getString(descRes));
        // Each bind creates a new delegate, which replaces any listener set on the button before.
        imageButton.setOnClickListener(new CallbackClickDelegate(action, 0));
    }

    // Framed buttons are 28dp with a background, plain ones 36dp without
    public static final void styleButton(DownloadsFragment downloadsFragment, ImageButton imageButton, boolean framed) {
        downloadsFragment.getClass();
        // Converts dp to pixels with the screen density and truncates the result; at density 2.0 a
        // framed button is 56px and a plain one 72px, and at 1.5 they are 42px and 54px.
        int size = (int) ((framed ? 28 : 36) * downloadsFragment.requireContext().getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
        LinearLayout.LayoutParams linearParams;
        // Width and height change only when the button sits in a LinearLayout; with other params
        // the size stays as it is, but the background and padding below are still applied.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            linearParams = (LinearLayout.LayoutParams) layoutParams;
        } else {
            linearParams = null;
        }
        if (linearParams != null) {
            linearParams.width = size;
            linearParams.height = size;
            imageButton.setLayoutParams(linearParams);
        }
        if (framed) {
            imageButton.setBackgroundResource(R.drawable.button_background);
            // 6dp of padding inside the 28dp frame leaves a 16dp icon area; at density 2.0 that is
            // 12px on each side.
            int padding = (int) (6 * downloadsFragment.requireContext().getResources().getDisplayMetrics().density);
            imageButton.setPadding(padding, padding, padding, padding);
        } else {
            imageButton.setBackground(null);
            // Clearing the background removes a frame left by an earlier framed call; 8dp of
            // padding inside 36dp leaves a 20dp icon area.
            int padding = (int) (8 * downloadsFragment.requireContext().getResources().getDisplayMetrics().density);
            imageButton.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Rebuilds both screens, the summary and the empty views from one sorted snapshot of all
     * tasks. The view fields must be bound by onViewCreated first, or this throws.
     */
    public final void refresh() {
        List tasks;
        List groupItems;
        int completedCount;
        int activeCount;
        // Because the copy and sort happen inside the lock, later changes to the task map cannot
        // affect this pass; the rest of the method works only on this snapshot.
        synchronized (DownloadManager.lock) {
            Collection taskValues = DownloadManager.tasks.values();
            Intrinsics.checkNotNullExpressionValue(taskValues, "<get-values>(...)");
            tasks = CollectionsKt.sortedWith(taskValues, new NewestFirstComparator());
        }
        // The setting is read on every call, so a change takes effect at the next refresh.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        final boolean byPodcast = sharedPreferences.getBoolean("downloads_by_podcast", false);
        // Clearing the selection here stops the detail screen from staying open after grouping is
        // turned off.
        if (!byPodcast) {
            this.selectedPodcast = null;
        }
        String selectedFeed = this.selectedPodcast;
        final boolean showDetail = selectedFeed != null;
        View listScreenView = this.listScreen;
        if (listScreenView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listScreen");
            throw null;
        }
        listScreenView.setVisibility(showDetail ? View.GONE : View.VISIBLE);
        View detailScreenView = this.detailScreen;
        if (detailScreenView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("detailScreen");
            throw null;
        }
        detailScreenView.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        // The argument is true only while the detail screen shows and isHidden() is false. onHiddenChanged clears the
        // same flag when the fragment is hidden.
        this.backCallback.setEnabled(showDetail && !isHidden());
        if (byPodcast) {
            // Group downloads by feed; feeds without completed or active downloads are skipped
            LinkedHashMap tasksByFeed = new LinkedHashMap();
            // The LinkedHashMap keeps feeds in the order in which their first task appears in the
            // sorted snapshot.
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                Object task = iterator.next();
                String feedUrl = ((DownloadTask) task).feedUrl;
                Object feedTasks = tasksByFeed.get(feedUrl);
                if (feedTasks == null) {
                    feedTasks = new ArrayList();
                    tasksByFeed.put(feedUrl, feedTasks);
                }
                ((List) feedTasks).add(task);
            }
            ArrayList groups = new ArrayList();
            // Example: a feed with two COMPLETED tasks of 10 MB and 5 MB and one PAUSED task gives
            // completedCount 2, activeCount 1 and totalBytes 15 MB, so it becomes a group. A feed
            // whose tasks are in none of these states gives 0 and 0 and is dropped.
            for (Map.Entry entry : (Set<Map.Entry>) tasksByFeed.entrySet()) {
                List feedTasks = (List) entry.getValue();
                boolean isCollection = feedTasks instanceof Collection;
                if (isCollection && feedTasks.isEmpty()) {
                    completedCount = 0;
                } else {
                    Iterator taskIterator = feedTasks.iterator();
                    int count = 0;
                    while (true) {
                        if (!taskIterator.hasNext()) {
                            completedCount = count;
                            break;
                        }
                        // The overflow check fires only after more than Integer.MAX_VALUE matches,
                        // when the counter wraps to a negative value.
                        if (((DownloadTask) taskIterator.next()).status == DownloadStatus.COMPLETED && (count = count + 1) < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                if (isCollection && feedTasks.isEmpty()) {
                    activeCount = 0;
                } else {
                    Iterator taskIterator = feedTasks.iterator();
                    int count = 0;
                    while (true) {
                        if (!taskIterator.hasNext()) {
                            activeCount = count;
                            break;
                        }
                        DownloadStatus downloadStatus = ((DownloadTask) taskIterator.next()).status;
                        // PAUSED counts as active here, but the running count in the summary
                        // further down leaves it out.
                        if ((downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.PENDING || downloadStatus == DownloadStatus.PAUSED) && (count = count + 1) < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                DownloadGroup group;
                if (completedCount != 0 || activeCount != 0) {
                    // The title and image come from the feed's first task in sorted order.
                    // feedTasks is never empty, because a list is only created when a task is
                    // added to it.
                    DownloadTask firstTask = (DownloadTask) CollectionsKt.first(feedTasks);
                    ArrayList completedTasks = new ArrayList();
                    for (Object task : feedTasks) {
                        if (((DownloadTask) task).status == DownloadStatus.COMPLETED) {
                            completedTasks.add(task);
                        }
                    }
                    String feedUrl = firstTask.feedUrl;
                    // Only completed tasks add to the size and duration, so bytes of partial
                    // downloads are left out of the group totals.
                    Iterator sizeIterator = completedTasks.iterator();
                    long totalBytes = 0;
                    while (sizeIterator.hasNext()) {
                        totalBytes += ((DownloadTask) sizeIterator.next()).downloadedBytes;
                    }
                    Iterator durationIterator = completedTasks.iterator();
                    int totalSeconds = 0;
                    while (durationIterator.hasNext()) {
                        // This makes one EpisodeIndex lookup per completed episode on the calling
                        // thread, in every grouped refresh.
                        totalSeconds += EpisodeIndex.getDurationSeconds(requireContext(), ((DownloadTask) durationIterator.next()).audioUrl);
                    }
                    group = new DownloadGroup(feedUrl, firstTask.podcastTitle, firstTask.imageUrl, completedCount, activeCount, totalBytes, totalSeconds);
                } else {
                    group = null;
                }
                if (group != null) {
                    groups.add(group);
                }
            }
            // Groups are reordered with SortComparator(7), so their display order can differ from
            // the feed order of the map.
            groupItems = CollectionsKt.sortedWith(groups, new SortComparator(7));
        } else {
            groupItems = EmptyList.INSTANCE;
        }
        DownloadListAdapter adapter = byPodcast ? this.groupAdapter : this.listAdapter;
        ListView listView = this.downloadList;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloadList");
            throw null;
        }
        // The adapter is swapped only when it differs, so the list is not reset on every refresh.
        if (listView.getAdapter() != adapter) {
            ListView swappedList = this.downloadList;
            if (swappedList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("downloadList");
                throw null;
            }
            swappedList.setAdapter(adapter);
        }
        if (byPodcast) {
            DownloadListAdapter groupListAdapter = this.groupAdapter;
            // Adapters are null after onDestroyView, so a refresh arriving after that skips the data update
            // instead of failing.
            if (groupListAdapter != null) {
                groupListAdapter.items = groupItems;
                groupListAdapter.notifyDataSetChanged();
            }
        } else {
            DownloadListAdapter taskListAdapter = this.listAdapter;
            if (taskListAdapter != null) {
                taskListAdapter.items = tasks;
                taskListAdapter.notifyDataSetChanged();
            }
        }
        // In grouped mode emptiness is judged on the groups, so if no task is completed or active
        // the empty view still shows.
        boolean isEmpty = byPodcast ? groupItems.isEmpty() : tasks.isEmpty();
        ListView downloadListView = this.downloadList;
        if (downloadListView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloadList");
            throw null;
        }
        downloadListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        View emptyListView = this.emptyView;
        if (emptyListView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyView");
            throw null;
        }
        emptyListView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        TextView summaryTextView = this.summaryView;
        if (summaryTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summaryView");
            throw null;
        }
        summaryTextView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (!isEmpty) {
            TextView summaryText = this.summaryView;
            if (summaryText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("summaryView");
                throw null;
            }
            ArrayList completedTasks = new ArrayList();
            for (Object task : tasks) {
                if (((DownloadTask) task).status == DownloadStatus.COMPLETED) {
                    completedTasks.add(task);
                }
            }
            Iterator sizeIterator = completedTasks.iterator();
            long totalBytes = 0;
            while (sizeIterator.hasNext()) {
                totalBytes += ((DownloadTask) sizeIterator.next()).downloadedBytes;
            }
            int runningCount;
            if (tasks.isEmpty()) {
                runningCount = 0;
            } else {
                Iterator taskIterator = tasks.iterator();
                int count = 0;
                while (true) {
                    if (!taskIterator.hasNext()) {
                        runningCount = count;
                        break;
                    }
                    DownloadStatus downloadStatus = ((DownloadTask) taskIterator.next()).status;
                    // Only DOWNLOADING and PENDING count as running. With 1 DOWNLOADING, 1 PAUSED
                    // and 2 COMPLETED tasks, runningCount is 1, and the active summary gets 1, 2
                    // and the formatted size of the two completed tasks.
                    if ((downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.PENDING) && (count = count + 1) < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            String summary;
            if (runningCount > 0) {
                summary = getString(R.string.downloads_summary_active, runningCount, completedTasks.size(), TextFormats.formatSize(totalBytes));
                Intrinsics.checkNotNull(summary);
            } else {
                summary = getString(R.string.downloads_summary_completed, completedTasks.size(), TextFormats.formatSize(totalBytes));
                Intrinsics.checkNotNull(summary);
            }
            summaryText.setText(summary);
        }
        // The detail rows hold every task of the selected feed whatever its status, unlike the
        // group counts; the detail views are updated only while showDetail is true.
        if (showDetail) {
            ArrayList podcastTasks = new ArrayList();
            for (Object task : tasks) {
                if (((DownloadTask) task).feedUrl.equals(this.selectedPodcast)) {
                    podcastTasks.add(task);
                }
            }
            DownloadListAdapter podcastAdapter = this.detailAdapter;
            if (podcastAdapter != null) {
                podcastAdapter.items = podcastTasks;
                podcastAdapter.notifyDataSetChanged();
            }
            boolean isDetailEmpty = podcastTasks.isEmpty();
            ListView detailListView = this.detailList;
            if (detailListView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("detailList");
                throw null;
            }
            detailListView.setVisibility(isDetailEmpty ? View.GONE : View.VISIBLE);
            View detailEmpty = this.detailEmptyView;
            if (detailEmpty != null) {
                detailEmpty.setVisibility(isDetailEmpty ? View.VISIBLE : View.GONE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("detailEmptyView");
                throw null;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Both listeners are removed first, so no download or playback callback refreshes against
        // a view that is being torn down.
        super.onDestroyView();
        DownloadRefreshCallback downloadRefreshCallback = this.downloadsListener;
        Intrinsics.checkNotNullParameter(downloadRefreshCallback, "listener");
        DownloadManager.listeners.remove(downloadRefreshCallback);
        PlaybackController.removeListener(this.downloadsObserver);
        ListView downloadListView = this.downloadList;
        if (downloadListView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloadList");
            throw null;
        }
        // Adapters are detached from both lists and then set to null; refresh checks for null
        // before it updates data.
        downloadListView.setAdapter(null);
        ListView detailListView = this.detailList;
        if (detailListView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("detailList");
            throw null;
        }
        detailListView.setAdapter(null);
        this.listAdapter = null;
        this.groupAdapter = null;
        this.detailAdapter = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onHiddenChanged(boolean hidden) {
        if (hidden) {
            this.backCallback.setEnabled(false);
        } else if (getView() != null) {
            refresh();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // Refreshing on each resume picks up the downloads_by_podcast setting and any task changes
        // since the last refresh.
        refresh();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Every view must be bound before the refresh at the end of this method, which throws on
        // any view that is still null.
        this.downloadList = (ListView) view.findViewById(R.id.download_list);
        this.emptyView = view.findViewById(R.id.empty_view);
        this.summaryView = (TextView) view.findViewById(R.id.download_summary);
        this.listScreen = view.findViewById(R.id.download_list_screen);
        this.detailScreen = view.findViewById(R.id.detail_screen);
        this.detailTitle = (TextView) view.findViewById(R.id.detail_title);
        this.detailList = (ListView) view.findViewById(R.id.detail_download_list);
        this.detailEmptyView = view.findViewById(R.id.detail_empty_view);
        Context applicationContext = requireContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // DownloadManager is initialised with the application context before its listeners are
        // added and before refresh reads its tasks.
        DownloadManager.init(applicationContext);
        Context playbackContext = requireContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(playbackContext, "getApplicationContext(...)");
        PlaybackController.awaitWarmUp(playbackContext);
        // New adapters are made for each view because onDestroyView discards them; the flat
        // adapter is attached first, and refresh swaps in the group adapter when grouping is on.
        this.listAdapter = new DownloadListAdapter(this, 0);
        this.groupAdapter = new DownloadListAdapter(this, 1);
        this.detailAdapter = new DownloadListAdapter(this, 0);
        ListView downloadListView = this.downloadList;
        if (downloadListView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloadList");
            throw null;
        }
        downloadListView.setAdapter(this.listAdapter);
        ListView detailListView = this.detailList;
        if (detailListView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("detailList");
            throw null;
        }
        detailListView.setAdapter(this.detailAdapter);
        View backButton = view.findViewById(R.id.back_button);
        // The back button clears the selection and refreshes, which returns to the list screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View clicked) {
                DownloadsFragment.this.selectedPodcast = null;
                DownloadsFragment.this.refresh();
            }
        });
        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Registering with the view lifecycle owner removes the callback when this view is
        // destroyed, so each new view adds it once.
        dispatcher.addCallback(viewLifecycleOwner, this.backCallback);
        DownloadRefreshCallback downloadRefreshCallback = this.downloadsListener;
        Intrinsics.checkNotNullParameter(downloadRefreshCallback, "listener");
        // addIfAbsent keeps the listener from being registered twice if onViewCreated runs again before onDestroyView.
        DownloadManager.listeners.addIfAbsent(downloadRefreshCallback);
        PlaybackController.addListener(this.downloadsObserver);
        // refresh runs after the adapters and listeners are set up, so the first pass draws the
        // current tasks into bound views.
        refresh();
        // When no subscriptions are cached, a new single-thread executor runs a ModeRunnable with
        // the application context, this fragment and the executor itself; nothing here waits for
        // it to finish.
        if (SubscriptionStore.cachedSubscriptions == null) {
            Context loaderContext = requireContext().getApplicationContext();
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(new ModeRunnable(loaderContext, this, executor, 3));
        }
    }
}
