/*
 * Shows the user's subscribed podcasts as a list, a grid or a day-grouped timeline of episodes,
 * plus a detail screen with one podcast's episodes. onViewCreated binds the views, registers
 * download and playback listeners, restores sort order and layout from the "settings" preferences,
 * builds three adapters and a single-thread executor, then starts loadSubscriptions. The shared
 * podcasts list is sorted in place by sortPodcasts and read by updateContent, which rebuilds the
 * timeline rows and picks the one visible layout. A full refresh fans out over a four-thread pool
 * whose tasks share atomic counters and a results array. onDestroyView shuts down both executors
 * and unregisters the listeners; the other methods touch views, so they assume onViewCreated has
 * run.
 */
package app.episodes;

import com.github.torletra.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import app.ui.listeners.DetailBackCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chapters.SortComparator;
import app.content.TextFormats;
import app.content.ThemeColors;
import app.dialog.BottomDialog;
import app.download.DownloadManager;
import app.download.ui.DownloadRefreshCallback;
import app.player.ui.DeferredAction;
import app.player.ui.DismissAndRunListener;
import app.playback.PlaybackController;
import app.podcast.Episode;
import app.podcast.EpisodeStateStore;
import app.podcast.LayoutMode;
import app.podcast.Podcast;
import app.podcast.ProgressNotifier;
import app.podcast.SortOrder;
import app.podcast.SubscriptionStore;
import app.tasks.BackgroundTask;
import app.dialog.DialogBuilder;
import app.ui.list.ItemClickDispatcher;
import app.ui.listeners.ActionDispatcher;
import app.ui.listeners.DescriptionDialogs;
import update.CompatUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class SubscriptionFragment extends Fragment {
    /**
     * Last grid_columns preference value seen by updateGridColumns; when the stored value differs
     * from this, the grid adapter is told to redraw.
     */
    public int gridColumns;
    /**
     * The three adapters are created in onViewCreated and set to null again in onDestroyView, so
     * every caller checks them for null before notifying.
     */
    public EpisodeListAdapter listAdapter;
    public EpisodeListAdapter gridAdapter;
    public EpisodeListAdapter timelineAdapter;
    /**
     * Single-thread executor for loads; it exists only between onViewCreated and onDestroyView,
     * and a null value makes loadSubscriptions and refreshDetail do nothing.
     */
    public ExecutorService executor;
    public View listScreen;
    public View detailScreen;
    public ListView podcastList;
    public GridView podcastGrid;
    public ListView episodeList;
    public ListView episodeTimeline;
    public View emptyView;
    public TextView emptyTitle;
    public TextView emptyHint;
    public View loadingView;
    public ImageButton addButton;
    public ImageButton refreshButton;
    public SwipeRefreshLayout swipeRefresh;
    public SwipeRefreshLayout detailSwipeRefresh;
    public TextView detailTitle;
    public View detailOverflowButton;
    public Podcast selectedPodcast;
    /**
     * True while the subscriptions are loading; refreshAll and refreshDetail refuse to start, and
     * updateContent leaves view visibility alone, while it is set.
     */
    public boolean loading;
    public boolean refreshing;
    public boolean refreshingDetail;
    /**
     * Pool created anew by each refreshAll; it is kept here only so onDestroyView can shut it
     * down.
     */
    public ExecutorService refreshExecutor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raw-typed list of Podcast objects shared by the adapters, updateContent and sortPodcasts; it
     * is sorted in place and survives view destruction with the fragment instance.
     */
    public final ArrayList podcasts = new ArrayList<>();
    public List timelineEntries;
    /**
     * The same expression sets timelineEntries to the empty list, so both timeline fields start
     * empty before the first updateContent; timelineItems later holds DateHeaderRow and EpisodeRow
     * objects.
     */
    public Object timelineItems = timelineEntries = Collections.emptyList();
    /**
     * Defaults only; onViewCreated overwrites both from the saved preferences.
     */
    public SortOrder sortOrder = SortOrder.UPDATED;
    public LayoutMode layoutMode = LayoutMode.LIST;
    public final DetailBackCallback backCallback = new DetailBackCallback(2, this);
    /**
     * Launchers are registered in field initialisers because registerForActivityResult must be
     * called before the fragment is created.
     */
    public final ActivityResultLauncher importLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SubscriptionCallbacks(0, this));
    public final ActivityResultLauncher recommendedLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SubscriptionCallbacks(1, this));
    public final DownloadRefreshCallback downloadListener = new DownloadRefreshCallback(1, this);
    public final ActionDispatcher playbackListener = new ActionDispatcher(3, this);

    public SubscriptionFragment() {
        super(R.layout.subs_fragment);
    }

    /**
     * Returns the largest publishedAt among the podcast's episodes by a linear scan, or 0 when it
     * has no episodes. Example: episodes dated 5, 9 and 7 give 5, then 9, and 9 stays because 7 is
     * smaller.
     */
    public static long latestEpisodeDate(Podcast podcast) {
        Iterator iterator = podcast.episodes.iterator();
        Long latest;
        if (!iterator.hasNext()) {
            latest = null;
        } else {
            latest = ((Episode) iterator.next()).publishedAt;
            while (iterator.hasNext()) {
                Long next = ((Episode) iterator.next()).publishedAt;
                if (latest.compareTo(next) < 0) {
                    latest = next;
                }
            }
        }
        return latest != null ? latest.longValue() : 0L;
    }

    /**
     * Adds a one-pixel-per-dp line with 12dp start and end margins and 4dp above and below.
     * Example at density 2.0: height 2px, side margins 24px, top and bottom 8px. The colour comes
     * from the themeDivider attribute: a resource id is resolved to its colour, otherwise the raw
     * data is used, and an unresolvable attribute gives 0, a fully transparent colour.
     */
    public final void addDivider(LinearLayout layout) {
        float density = requireContext().getResources().getDisplayMetrics().density;
        View divider = new View(requireContext());
        Context context = requireContext();
        TypedValue value = new TypedValue();
        int color;
        if (!context.getTheme().resolveAttribute(R.attr.themeDivider, value, true)) {
            color = 0;
        } else {
            int resourceId = value.resourceId;
            color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : value.data;
        }
        divider.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * density));
        int margin = (int) (12 * density);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        params.bottomMargin = params.topMargin = (int) (4 * density);
        layout.addView(divider, params);
    }

    /**
     * Selecting the current mode does nothing; otherwise the mode is stored with apply(), which
     * writes asynchronously, before the content is rebuilt and scrolled back to the top.
     */
    public final void setLayoutMode(LayoutMode mode) {
        if (mode == layoutMode) {
            return;
        }
        layoutMode = mode;
        requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("subscription_layout", mode.name()).apply();
        updateContent();
        scrollToTop();
    }

    /**
     * Sorting happens before updateContent so the adapters and the timeline rebuild already see
     * the new order.
     */
    public final void setSortOrder(SortOrder sortOrder) {
        if (sortOrder == this.sortOrder) {
            return;
        }
        this.sortOrder = sortOrder;
        requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("subscription_sort", sortOrder.name()).apply();
        sortPodcasts();
        // The timeline layout is not offered together with name sorting.
        if (sortOrder == SortOrder.NAME && layoutMode == LayoutMode.TIMELINE) {
            // The field is set directly rather than through setLayoutMode, which would run
            // updateContent and scrollToTop a second time; the stored preference is updated by
            // hand to match.
            layoutMode = LayoutMode.LIST;
            Context context = requireContext();
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("subscription_layout", layoutMode.name()).apply();
        }
        updateContent();
        scrollToTop();
    }

    /**
     * Inflates one menu row and tints both icon and label with the accent colour when selected or
     * the unselected colour otherwise, falling back to 0 when the attribute does not resolve. The
     * check mark is INVISIBLE rather than GONE, so unselected rows keep the same width as the
     * selected one.
     */
    public final void addMenuItem(LinearLayout layout, BottomDialog dialog, int iconRes, int textRes, boolean selected, Function0 action) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dlg_menu_row, layout, false);
        Context context = requireContext();
        int colorAttr = selected ? R.attr.themeAccent : R.attr.themeUnselected;
        TypedValue value = new TypedValue();
        int color;
        if (!context.getTheme().resolveAttribute(colorAttr, value, true)) {
            color = 0;
        } else {
            int resourceId = value.resourceId;
            if (resourceId != 0) {
                color = CompatUtils.getColorCompat(context, resourceId);
            } else {
                color = value.data;
            }
        }
        ImageView icon = (ImageView) view.findViewById(R.id.dlg_menu_icon);
        icon.setImageResource(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(color));
        TextView label = (TextView) view.findViewById(R.id.dlg_menu_label);
        label.setText(textRes);
        label.setTextColor(color);
        ((ImageView) view.findViewById(R.id.dlg_menu_check)).setVisibility(!selected ? View.INVISIBLE : View.VISIBLE);
        // The click handling is wrapped in DismissAndRunListener together with the dialog and the
        // action.
        view.setOnClickListener(new DismissAndRunListener(dialog, action, 1));
        layout.addView(view);
    }

    /**
     * Returns without loading when the executor is null, that is before onViewCreated or after
     * onDestroyView.
     */
    public final void loadSubscriptions() {
        Executor executor = this.executor;
        if (executor == null) {
            return;
        }
        // The application context is handed to the task so it does not hold the fragment's own
        // context, which ends with the view.
        Context applicationContext = requireContext().getApplicationContext();
        executor.execute(new BackgroundTask(applicationContext, this, 6));
    }

    /**
     * Reloads only the open podcast. A refresh already running, a loading list or no selected
     * podcast stops here, and in the last two cases the detail spinner is switched off.
     */
    public final void refreshDetail() {
        if (refreshingDetail) {
            return;
        }
        Podcast podcast = this.selectedPodcast;
        if (!loading && podcast != null) {
            Executor executor = this.executor;
            if (executor == null) {
                // A null executor means the view has been destroyed, so only the spinner is reset
                // and refreshingDetail stays false.
                detailSwipeRefresh.setRefreshing(false);
                return;
            }
            // The flag is set before submitting so a second pull cannot queue another load;
            // onDestroyView clears it.
            refreshingDetail = true;
            detailSwipeRefresh.setRefreshing(true);
            Context applicationContext = requireContext().getApplicationContext();
            executor.execute(new PodcastLoadTask(podcast, this, applicationContext));
            return;
        }
        detailSwipeRefresh.setRefreshing(false);
    }

    /**
     * Refreshes every podcast in parallel. If a refresh is already running the spinner is left as
     * it is, since that refresh owns it; if only loading blocks it, the spinner is turned off. An
     * empty list also just stops the spinner.
     */
    public final void refreshAll() {
        boolean refreshing = this.refreshing;
        if (!refreshing && !loading) {
            ArrayList list = podcasts;
            if (list.isEmpty()) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            this.refreshing = true;
            refreshButton.setEnabled(false);
            refreshButton.setAlpha(0.4F);
            swipeRefresh.setRefreshing(true);
            // Tasks work on this copy, so changes to podcasts during the refresh do not disturb
            // the positions given to them.
            List snapshot = new ArrayList<>(list);
            Context applicationContext = requireContext().getApplicationContext();
            int size = snapshot.size();
            // Example: ten podcasts give a results array of length 10, indices 0 to 9, with at
            // most four feeds fetched at once on this pool.
            ExecutorService service = Executors.newFixedThreadPool(4);
            refreshExecutor = service;
            Podcast[] results = new Podcast[size];
            // These counters, the first error and the pending map are shared by every task running
            // on the pool, so they have to stay thread-safe types.
            AtomicInteger finished = new AtomicInteger(0);
            AtomicInteger failures = new AtomicInteger(0);
            AtomicInteger newEpisodes = new AtomicInteger(0);
            AtomicReference firstError = new AtomicReference<>(null);
            ConcurrentHashMap pending = new ConcurrentHashMap<>();
            // Reports a starting progress of 0 out of size before any task runs.
            ProgressNotifier.publish(0, size, "", true);
            Iterator iterator = snapshot.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Podcast podcast = (Podcast) iterator.next();
                // Each task receives its own index into results, the shared counters and the pool
                // itself.
                service.execute(new FeedRefreshTask(pending, podcast, this, finished, size, newEpisodes, failures, firstError, results,
                        index, service, applicationContext));
                index++;
            }
            return;
        }
        if (!refreshing) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Rebuilds the timeline only in TIMELINE mode, so timelineItems keeps its older value in the
     * other layouts. All adapters are notified even when their view is hidden. While loading, the
     * visibility changes at the end are skipped so the state set by setLoading stays.
     */
    public final void updateContent() {
        boolean timeline = layoutMode == LayoutMode.TIMELINE;
        boolean showEmpty = true;
        ArrayList list = podcasts;
        if (timeline) {
            ArrayList entries = new ArrayList<>();
            // Every episode of every podcast becomes one TimelineItem paired with its podcast,
            // before one sort over the whole set.
            for (Podcast podcast : (ArrayList<Podcast>) list) {
                List<Episode> episodes = podcast.episodes;
                ArrayList podcastEntries = new ArrayList<>(episodes.size());
                for (Episode episode : episodes) {
                    podcastEntries.add(new TimelineItem(podcast, episode));
                }
                entries.addAll(podcastEntries);
            }
            SortComparator comparator = new SortComparator(8);
            List sorted = new ArrayList<>(entries);
            // The comparator built from SortComparator(8) is wrapped in SortingComparator(0, ...)
            // and applied to a copy of the entries.
            sorted.sort(new SortingComparator(0, comparator));
            timelineEntries = sorted;
            ArrayList items = new ArrayList<>();
            Iterator iterator = timelineEntries.iterator();
            // The first entry always gets a header through items.isEmpty(), whatever formatDay
            // returns for it. Example: entries on days A, A and B give header A, episode, episode,
            // header B, episode: five rows.
            String lastDay = "";
            while (iterator.hasNext()) {
                TimelineItem entry = (TimelineItem) iterator.next();
                String day = TextFormats.formatDay(entry.episode.publishedAt);
                // A header row starts each new day.
                if (items.isEmpty() || !day.equals(lastDay)) {
                    items.add(new DateHeaderRow(entry.episode.publishedAt));
                    lastDay = day;
                }
                items.add(new EpisodeRow(entry));
            }
            timelineItems = items;
        }
        updateGridColumns();
        BaseAdapter listAdapter = this.listAdapter;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        BaseAdapter gridAdapter = this.gridAdapter;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        BaseAdapter timelineAdapter = this.timelineAdapter;
        if (timelineAdapter != null) {
            timelineAdapter.notifyDataSetChanged();
        }
        if (loading) {
            return;
        }
        // In timeline mode the empty view depends on episodes, not podcasts: three subscribed
        // podcasts without any episodes still show the timeline empty texts.
        boolean empty = list.isEmpty();
        if (timeline) {
            showEmpty = timelineEntries.isEmpty();
        } else if (!empty) {
            showEmpty = false;
        }
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        if (showEmpty) {
            emptyTitle.setText(timeline ? R.string.subs_timeline_empty_title : R.string.subs_empty_title);
            emptyHint.setText(timeline ? R.string.subs_timeline_empty_hint : R.string.subs_empty_hint);
        }
        // At most one of the three layouts is visible, and none when the empty view is shown.
        podcastList.setVisibility(!showEmpty && layoutMode == LayoutMode.LIST ? View.VISIBLE : View.GONE);
        podcastGrid.setVisibility(!showEmpty && layoutMode == LayoutMode.GRID ? View.VISIBLE : View.GONE);
        episodeTimeline.setVisibility(!showEmpty && timeline ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves only the view of the current layout back to its first row.
     */
    public final void scrollToTop() {
        switch (layoutMode) {
            case LIST:
                podcastList.setSelection(0);
                break;
            case GRID:
                podcastGrid.setSelection(0);
                break;
            case TIMELINE:
                episodeTimeline.setSelection(0);
                break;
        }
    }

    /**
     * While loading, both buttons are disabled and dimmed to alpha 0.4 and every content view is
     * hidden; when loading ends, updateContent decides what to show.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        boolean enabled = !loading;
        addButton.setEnabled(enabled);
        addButton.setAlpha(loading ? 0.4F : 1.0F);
        refreshButton.setEnabled(enabled);
        refreshButton.setAlpha(loading ? 0.4F : 1.0F);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            podcastList.setVisibility(View.GONE);
            podcastGrid.setVisibility(View.GONE);
            episodeTimeline.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            updateContent();
        }
    }

    /**
     * A blank title falls back to the feed URL. A new adapter is made for each podcast, and
     * backCallback is enabled here, to be disabled again by closeDetail and onHiddenChanged.
     */
    public final void showDetail(Podcast podcast) {
        this.selectedPodcast = podcast;
        String title = podcast.title;
        detailTitle.setText(StringsKt.isBlank(title) ? podcast.feedUrl : title);
        episodeList.setAdapter(new PodcastEpisodeAdapter(this, podcast));
        episodeList.setSelection(0);
        listScreen.setVisibility(View.GONE);
        detailScreen.setVisibility(View.VISIBLE);
        backCallback.setEnabled(true);
    }

    /**
     * Builds the metadata line from the formatted day and duration, skipping either when it
     * formats to an empty string, and joins them with a middle dot. Example: a day string plus an
     * empty duration gives just the day with no separator.
     */
    public final void showEpisodeDetails(Podcast podcast, Episode episode) {
        ArrayList parts = new ArrayList<>();
        String day = TextFormats.formatDay(episode.publishedAt);
        if (day.length() > 0) {
            parts.add(day);
        }
        String duration = TextFormats.formatHours(episode.durationSeconds);
        if (duration.length() > 0) {
            parts.add(duration);
        }
        String podcastTitle;
        // A null podcast shows the unknown-podcast text; a blank title falls back to the feed URL,
        // as in showDetail.
        if (podcast != null) {
            podcastTitle = podcast.title;
            if (StringsKt.isBlank(podcastTitle)) {
                podcastTitle = podcast.feedUrl;
            }
        } else {
            podcastTitle = getString(R.string.unknown_podcast);
        }
        String audioUrl;
        // The extra action is only offered for an episode with audio that is not downloaded yet.
        if (podcast == null || StringsKt.isBlank(audioUrl = episode.audioUrl) || DownloadManager.getTask(audioUrl) != null) {
            podcast = null;
        }
        Context context = requireContext();
        String title = episode.title;
        if (StringsKt.isBlank(title)) {
            title = getString(R.string.untitled_episode);
        }
        String meta = String.join(" \u00b7 ", parts);
        // Label and action are both null together, so the dialog gets either both or neither.
        String actionLabel = podcast != null ? getString(R.string.download_action_download) : null;
        DeferredAction action = podcast != null ? new DeferredAction(podcast, 3, episode) : null;
        DescriptionDialogs.showDescriptionDialog(context, title, podcastTitle, meta, episode.description, episode.descriptionHtml, actionLabel, action, episode, 256);
    }

    /**
     * Does nothing when the detail screen is not visible, so repeated back presses or an
     * unsubscribe on the list screen leave the state unchanged. The adapter is detached so the old
     * podcast's rows are released.
     */
    public final void closeDetail() {
        if (detailScreen.getVisibility() != View.VISIBLE) {
            return;
        }
        selectedPodcast = null;
        detailScreen.setVisibility(View.GONE);
        listScreen.setVisibility(View.VISIBLE);
        episodeList.setAdapter(null);
        backCallback.setEnabled(false);
    }

    /** The import wrote only to the store, so the list is loaded from it again. */
    public final void onImportFinished() {
        loadSubscriptions();
    }

    /** After an unsubscribe the removed podcast's detail screen closes. */
    public final void onUnsubscribed() {
        closeDetail();
    }

    /**
     * Three network exception types get their own messages; any other exception shows its own
     * message, and a null or blank message falls back to the generic text.
     */
    public final void showError(Exception e, int titleRes) {
        String message;
        if (e instanceof SocketTimeoutException) {
            message = getString(R.string.error_timeout);
        } else if (e instanceof UnknownHostException) {
            message = getString(R.string.error_unknown_host);
        } else if (e instanceof SSLException) {
            message = getString(R.string.error_ssl);
        } else {
            message = e.getMessage();
            if (message != null) {
                if (StringsKt.isBlank(message)) {
                    message = null;
                }
                if (message == null) {
                    message = getString(R.string.error_generic);
                }
            } else {
                message = getString(R.string.error_generic);
            }
        }
        DialogBuilder.make(requireContext(), getString(titleRes), message, 3400L).show();
    }

    /**
     * Sorts the shared list in place. UPDATED order uses SortingComparator(1, this) and breaks
     * ties by the SortComparator(9) comparator; NAME order uses that comparator alone.
     */
    public final void sortPodcasts() {
        SortComparator byName = new SortComparator(9);
        ArrayList list = podcasts;
        switch (sortOrder) {
            case UPDATED:
                SortingComparator byUpdate = new SortingComparator(1, this);
                Collections.sort(list, byUpdate.thenComparing(byName));
                break;
            case NAME:
                Collections.sort(list, byName);
                break;
        }
    }

    /**
     * Reads the preference on every call, which onResume and onHiddenChanged use to pick up a
     * changed setting; the default is 3 columns.
     */
    public final void updateGridColumns() {
        int columns = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("grid_columns", 3);
        if (gridColumns != columns) {
            gridColumns = columns;
            BaseAdapter gridAdapter = this.gridAdapter;
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
        // A non-positive setting means the grid picks its column count itself.
        if (columns <= 0) {
            // -1 is the value of GridView.AUTO_FIT. Example: a stored 0 becomes -1, a stored 4
            // stays 4.
            columns = -1;
        }
        // setNumColumns is only called on a real change, which avoids a needless relayout.
        if (podcastGrid.getNumColumns() != columns) {
            podcastGrid.setNumColumns(columns);
        }
    }

    @Override
    public final void onDestroyView() {
        // shutdownNow interrupts running tasks. Nulling both executors makes later loads and
        // detail refreshes no-ops, and clearing the flags lets the next view start refreshes
        // again.
        super.onDestroyView();
        // Undoes the listener registrations made in onViewCreated.
        DownloadManager.listeners.remove(downloadListener);
        PlaybackController.removeListener(playbackListener);
        ExecutorService executor = this.executor;
        if (executor != null) {
            executor.shutdownNow();
        }
        this.executor = null;
        ExecutorService refreshExecutor = this.refreshExecutor;
        if (refreshExecutor != null) {
            refreshExecutor.shutdownNow();
        }
        this.refreshExecutor = null;
        refreshing = false;
        refreshingDetail = false;
        // Adapters are detached and nulled so updateContent skips notifying them; podcasts and the
        // sort and layout fields stay on the fragment instance.
        podcastList.setAdapter(null);
        podcastGrid.setAdapter(null);
        episodeList.setAdapter(null);
        episodeTimeline.setAdapter(null);
        listAdapter = null;
        gridAdapter = null;
        timelineAdapter = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        if (getView() == null) {
            return;
        }
        DetailBackCallback callback = backCallback;
        if (hidden) {
            callback.setEnabled(false);
            return;
        }
        updateGridColumns();
        callback.setEnabled(detailScreen.getVisibility() == View.VISIBLE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateGridColumns();
        BaseAdapter adapter = null;
        ListAdapter currentAdapter = episodeList.getAdapter();
        if (currentAdapter instanceof BaseAdapter) {
            adapter = (BaseAdapter) currentAdapter;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        listScreen = view.findViewById(R.id.subs_list_screen);
        detailScreen = view.findViewById(R.id.subs_detail_screen);
        podcastList = (ListView) view.findViewById(R.id.subs_podcast_list);
        podcastGrid = (GridView) view.findViewById(R.id.subs_podcast_grid);
        episodeList = (ListView) view.findViewById(R.id.subs_episode_list);
        episodeTimeline = (ListView) view.findViewById(R.id.subs_timeline);
        emptyView = view.findViewById(R.id.subs_empty);
        emptyTitle = (TextView) view.findViewById(R.id.subs_empty_title);
        emptyHint = (TextView) view.findViewById(R.id.subs_empty_hint);
        loadingView = view.findViewById(R.id.subs_loading);
        addButton = (ImageButton) view.findViewById(R.id.subs_add);
        refreshButton = (ImageButton) view.findViewById(R.id.subs_refresh);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.subs_swipe);
        detailSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.subs_detail_swipe);
        detailTitle = (TextView) view.findViewById(R.id.subs_detail_title);
        Context applicationContext = requireContext().getApplicationContext();
        DownloadManager.init(applicationContext);
        // Paired with the removal in onDestroyView, so each view registers this listener once.
        DownloadManager.listeners.addIfAbsent(downloadListener);
        Context playbackContext = requireContext().getApplicationContext();
        PlaybackController.init(playbackContext);
        PlaybackController.addListener(playbackListener);
        Context stateContext = requireContext().getApplicationContext();
        EpisodeStateStore.instance.load(stateContext);
        episodeList.setOnItemClickListener(new ItemClickDispatcher(2, this));
        episodeList.setOnItemLongClickListener(new EpisodeLongClickListener(this));
        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        // Tied to the view lifecycle owner, so the callback is removed automatically when the view
        // is destroyed.
        dispatcher.addCallback(getViewLifecycleOwner(), backCallback);
        String savedSort = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("subscription_sort", null);
        SortOrder restoredSort = null;
        // Matching names in a loop instead of valueOf avoids an IllegalArgumentException for a
        // missing or unknown stored name, which falls back to UPDATED.
        for (SortOrder order : SortOrder.values()) {
            if (order.name().equals(savedSort)) {
                restoredSort = order;
                break;
            }
        }
        sortOrder = restoredSort == null ? SortOrder.UPDATED : restoredSort;
        String savedLayout = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("subscription_layout", null);
        LayoutMode restoredLayout = null;
        // The same lookup for the layout; a missing or unknown name falls back to LIST.
        for (LayoutMode mode : LayoutMode.values()) {
            if (mode.name().equals(savedLayout)) {
                restoredLayout = mode;
                break;
            }
        }
        layoutMode = restoredLayout == null ? LayoutMode.LIST : restoredLayout;
        addButton.setOnClickListener(new ButtonClickListener(this, 0));
        refreshButton.setOnClickListener(new ButtonClickListener(this, 1));
        swipeRefresh.setColorSchemeColors(ThemeColors.resolve(requireContext(), R.attr.themeAccent));
        swipeRefresh.setProgressBackgroundColorSchemeColor(ThemeColors.resolve(requireContext(), R.attr.themeSwipeBackground));
        swipeRefresh.setOnRefreshListener(new SubscriptionCallbacks(2, this));
        detailSwipeRefresh.setColorSchemeColors(ThemeColors.resolve(requireContext(), R.attr.themeAccent));
        detailSwipeRefresh.setProgressBackgroundColorSchemeColor(ThemeColors.resolve(requireContext(), R.attr.themeSwipeBackground));
        detailSwipeRefresh.setOnRefreshListener(new SubscriptionCallbacks(3, this));
        // SwipeRefreshLayout asks this callback whether its child can still scroll up before
        // letting a pull start a refresh.
        swipeRefresh.setOnChildScrollUpCallback(new SubscriptionCallbacks(4, this));
        view.findViewById(R.id.subs_options).setOnClickListener(new ButtonClickListener(this, 2));
        view.findViewById(R.id.subs_detail_back).setOnClickListener(new ButtonClickListener(this, 3));
        View overflowButton = view.findViewById(R.id.subs_detail_overflow);
        detailOverflowButton = overflowButton;
        overflowButton.setOnClickListener(new ButtonClickListener(this, 4));
        // The three adapters share this fragment and differ only by the mode number 0, 1 or 2.
        EpisodeListAdapter listAdapter = this.listAdapter = new EpisodeListAdapter(this, 0);
        podcastList.setAdapter(listAdapter);
        EpisodeListAdapter gridAdapter = this.gridAdapter = new EpisodeListAdapter(this, 1);
        podcastGrid.setAdapter(gridAdapter);
        EpisodeListAdapter timelineAdapter = this.timelineAdapter = new EpisodeListAdapter(this, 2);
        episodeTimeline.setAdapter(timelineAdapter);
        // The executor must exist before loadSubscriptions below, which otherwise returns at once.
        executor = Executors.newSingleThreadExecutor();
        emptyView.setVisibility(View.GONE);
        podcastList.setVisibility(View.GONE);
        podcastGrid.setVisibility(View.GONE);
        episodeTimeline.setVisibility(View.GONE);
        // The loading view is shown only when SubscriptionStore has no cached subscriptions; all
        // content views start hidden until loading finishes.
        loadingView.setVisibility(SubscriptionStore.cachedSubscriptions != null ? View.GONE : View.VISIBLE);
        loadSubscriptions();
    }
}
