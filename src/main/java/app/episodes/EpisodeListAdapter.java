/*
 * Binds the data held by a SubscriptionFragment into list or grid rows. The adapter keeps no list
 * of its own: getCount, getItem and getView read fragment.podcasts or fragment.timelineItems at
 * each call, so they always show the fragment's current lists. Timeline episode rows read download
 * state from DownloadManager and playback state from PlaybackController at bind time. When an
 * episode's size is unknown, the row hands an AdapterRefreshCallback to DownloadCache so the whole
 * list can be redrawn later. The per-status action button is wired through bindActionButton.
 */
package app.episodes;

import android.content.Context;

import com.github.torletra.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import kotlin.ranges.RangesKt;
import app.content.CoverLookup;
import app.content.ImageCache;
import app.content.ImageLoader;
import app.content.TextFormats;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.cache.DownloadCache;
import app.download.ui.ActionClickListener;
import app.download.ui.ActionTask;
import app.download.ui.CallbackClickDelegate;
import app.download.ui.TaskClickListener;
import app.download.ui.TaskLongClickListener;
import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.playback.Track;
import app.podcast.Episode;
import app.podcast.Podcast;
import kotlin.text.Regex;
import androidx.appcompat.content.res.AppCompatResources;
import kotlin.text.StringsKt;
import kotlin.NoWhenBranchMatchedException;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One adapter serves three layouts chosen by layoutKind: 0 is the subscription list, 1 is the cover
 * grid, and any other value shows the timeline rows in fragment.timelineItems. Every row reuses its
 * convertView, so each bind must set or reset every field, visibility and listener.
 */
public final class EpisodeListAdapter extends BaseAdapter {
    /**
     * Fixed at construction; every adapter method switches on it to pick its data source and row
     * layout.
     */
    public final int layoutKind;
    /**
     * Supplies podcasts, timelineItems, gridColumns, the layout inflater and the strings used in
     * each bind.
     */
    public final SubscriptionFragment fragment;

    public EpisodeListAdapter(SubscriptionFragment fragment, int layoutKind) {
        super();
        this.layoutKind = layoutKind;
        this.fragment = fragment;
    }

    /**
     * Makes the button visible and sets its icon and spoken description from resource ids. It
     * wraps the action in a CallbackClickDelegate with mode 1. getView hides the button before
     * binding, so a row shows it only when a status branch calls this method.
     */
    public void bindActionButton(ImageButton actionButton, int imageRes, int descriptionRes, Function0 action) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(imageRes);
        actionButton.setContentDescription(this.fragment.getString(descriptionRes));
        actionButton.setOnClickListener(new CallbackClickDelegate(action, 1));
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        switch (this.layoutKind) {
            case 0:
                return this.fragment.podcasts.size();
            case 1:
                return this.fragment.podcasts.size();
            default:
                return ((List) this.fragment.timelineItems).size();
        }
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        switch (this.layoutKind) {
            case 0:
                return (Podcast) this.fragment.podcasts.get(position);
            case 1:
                return (Podcast) this.fragment.podcasts.get(position);
            default:
                return ((List) this.fragment.timelineItems).get(position);
        }
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        switch (this.layoutKind) {
            case 0:
                return (long) position;
            case 1:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int position) {
        switch (this.layoutKind) {
            case 2:
                return ((TimelineRow) ((List) this.fragment.timelineItems).get(position)) instanceof DateHeaderRow ? 0 : 1;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (this.layoutKind) {
            case 0: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                SubscriptionFragment fragment = this.fragment;
                // Inflates only when no recycled view is given; otherwise the old row is rebound
                // in place.
                if (view == null) {
                    view = fragment.getLayoutInflater().inflate(R.layout.item_subscription, viewGroup, false);
                }
                Podcast podcast = (Podcast) fragment.podcasts.get(position);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                String title = podcast.title;
                // A blank title falls back to the feed URL, so the row never shows an empty name.
                if (StringsKt.isBlank(title)) {
                    title = podcast.feedUrl;
                }
                titleView.setText(title);
                TextView authorView = (TextView) view.findViewById(R.id.author);
                String author = podcast.author;
                authorView.setText(author);
                int authorVisibility;
                // Visibility is set on every bind, because a recycled row may still carry the
                // previous podcast's state.
                if (StringsKt.isBlank(author)) {
                    authorVisibility = View.GONE;
                } else {
                    authorVisibility = View.VISIBLE;
                }
                authorView.setVisibility(authorVisibility);
                TextView descriptionView = (TextView) view.findViewById(R.id.description);
                String description = podcast.description;
                descriptionView.setText(description);
                descriptionView.setVisibility(!StringsKt.isBlank(description) ? View.VISIBLE : View.GONE);
                TextView summaryView = (TextView) view.findViewById(R.id.summary);
                Context context = viewGroup.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                fragment.getClass();
                Regex spacesPattern = TextFormats.SPACES_PATTERN;
                // An empty day string means no latest episode date was found, and only the episode
                // count is shown. For example, 12 undated episodes give
                // subscriptions_summary_single with 12; with a date, subscriptions_summary gets 12
                // and the day.
                String formatDay = TextFormats.formatDay(SubscriptionFragment.latestEpisodeDate(podcast));
                String summary;
                if (formatDay.length() == 0) {
                    summary = context.getString(R.string.subscriptions_summary_single, Integer.valueOf(podcast.episodes.size()));
                    Intrinsics.checkNotNull(summary);
                } else {
                    summary = context.getString(R.string.subscriptions_summary, Integer.valueOf(podcast.episodes.size()), formatDay);
                    Intrinsics.checkNotNull(summary);
                }
                summaryView.setText(summary);
                ImageCache imageCache = ImageLoader.memoryCache;
                View imageView = view.findViewById(R.id.image);
                Intrinsics.checkNotNullExpressionValue(imageView, "findViewById(...)");
                // Loads the podcast cover into the row at the requested size of 512.
                ImageLoader.loadInto(podcast.imageUrl, (ImageView) imageView, 512);
                // The listener's second argument is 0 for the list layout and 1 for the grid.
                view.setOnClickListener(new PodcastClickListener(fragment, podcast, 0));
                return view;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                SubscriptionFragment fragment = this.fragment;
                if (view == null) {
                    view = fragment.getLayoutInflater().inflate(R.layout.item_grid_podcast, viewGroup, false);
                }
                Podcast podcast = (Podcast) fragment.podcasts.get(position);
                // Texts are only shown while the grid has few columns.
                int showText;
                // The cutoff is 5 columns: with 4, both the title and the summary show; with 5 or
                // more, both are GONE.
                if (fragment.gridColumns < 5) {
                    showText = 1;
                } else {
                    showText = 0;
                }
                TextView titleView = (TextView) view.findViewById(R.id.grid_title);
                String title = podcast.title;
                if (StringsKt.isBlank(title)) {
                    title = podcast.feedUrl;
                }
                titleView.setText(title);
                // Starts as GONE and is switched on only when text is shown, so dense grids hide
                // the summary.
                int summaryVisibility = View.GONE;
                int titleVisibility;
                if (showText != 0) {
                    titleVisibility = View.VISIBLE;
                } else {
                    titleVisibility = View.GONE;
                }
                titleView.setVisibility(titleVisibility);
                TextView summaryView = (TextView) view.findViewById(R.id.grid_summary);
                Context context = viewGroup.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                Regex spacesPattern = TextFormats.SPACES_PATTERN;
                String formatDay = TextFormats.formatDay(SubscriptionFragment.latestEpisodeDate(podcast));
                String summary;
                if (formatDay.length() == 0) {
                    // Same choice as in the list layout, using the grid variants of the summary
                    // strings.
                    summary = context.getString(R.string.subscriptions_summary_single_grid, Integer.valueOf(podcast.episodes.size()));
                    Intrinsics.checkNotNull(summary);
                } else {
                    summary = context.getString(R.string.subscriptions_summary_grid, Integer.valueOf(podcast.episodes.size()), formatDay);
                    Intrinsics.checkNotNull(summary);
                }
                summaryView.setText(summary);
                if (showText != 0) {
                    summaryVisibility = View.VISIBLE;
                }
                summaryView.setVisibility(summaryVisibility);
                ImageCache imageCache = ImageLoader.memoryCache;
                View imageView = view.findViewById(R.id.grid_image);
                Intrinsics.checkNotNullExpressionValue(imageView, "findViewById(...)");
                ImageLoader.loadInto(podcast.imageUrl, (ImageView) imageView, 512);
                view.setOnClickListener(new PodcastClickListener(fragment, podcast, 1));
                return view;
            }
            default: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                // The row is either a DateHeaderRow or an EpisodeRow; any other subclass reaches
                // the final else and throws NoWhenBranchMatchedException.
                TimelineRow timelineRow = (TimelineRow) ((List) this.fragment.timelineItems).get(position);
                if (timelineRow instanceof DateHeaderRow) {
                    long timestamp = ((DateHeaderRow) timelineRow).timestamp;
                    Fragment fragment = this.fragment;
                    if (view == null) {
                        // A recycled view is reused without inflating, which relies on
                        // getItemViewType having kept header and episode views apart.
                        view = fragment.getLayoutInflater().inflate(R.layout.item_timeline_date_header, viewGroup, false);
                    }
                    TextView dayView = (TextView) view.findViewById(R.id.date_day);
                    TextView monthView = (TextView) view.findViewById(R.id.date_month);
                    // A timestamp of zero or below shows the unknown-date text. The month is
                    // cleared so a recycled header does not keep an old month.
                    if (timestamp <= 0) {
                        dayView.setText(fragment.getString(R.string.timeline_date_unknown));
                        monthView.setText("");
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timestamp);
                        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        dayView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                        String monthText;
                        // The year appears only for other years. A 14 March timestamp from this
                        // year gives day "14" and the current-year format with 3; the same date
                        // from an earlier year uses the other-year format with that year and 3.
                        if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                            monthText = fragment.getString(R.string.timeline_month_format_current_year, Integer.valueOf(month));
                        } else {
                            monthText = fragment.getString(R.string.timeline_month_format_other_year, Integer.valueOf(calendar.get(Calendar.YEAR)), Integer.valueOf(month));
                        }
                        monthView.setText(monthText);
                    }
                    return view;
                } else if (timelineRow instanceof EpisodeRow) {
                    TimelineItem timelineItem = ((EpisodeRow) timelineRow).item;
                    if (view == null) {
                        view = this.fragment.getLayoutInflater().inflate(R.layout.item_timeline_episode, viewGroup, false);
                    }
                    Context context = viewGroup.getContext();
                    TextView titleView = (TextView) view.findViewById(R.id.timeline_title);
                    String title = timelineItem.episode.title;
                    // A blank episode title falls back to the untitled_episode string.
                    if (StringsKt.isBlank(title)) {
                        title = context.getString(R.string.untitled_episode);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    }
                    titleView.setText(title);
                    ExecutorService executorService = DownloadCache.executor;
                    // A null size leaves the size out of the metadata line and starts the size
                    // lookup further down.
                    Number episodeSize = DownloadCache.getEpisodeSize(timelineItem.episode);
                    String podcastName = timelineItem.podcast.title;
                    if (StringsKt.isBlank(podcastName)) {
                        podcastName = timelineItem.podcast.feedUrl;
                    }
                    Regex spacesPattern = TextFormats.SPACES_PATTERN;
                    String formatHours = TextFormats.formatHours(timelineItem.episode.durationSeconds);
                    // Null parts are dropped before joining with a middle dot. With no duration
                    // text and no size, only the podcast name shows; with both, three parts are
                    // joined.
                    String metadata = String.join(" \u00b7 ", ArraysKt.filterNotNull(new String[]{podcastName,
                            formatHours.length() <= 0 ? null : formatHours,
                            episodeSize != null ? TextFormats.formatSize(episodeSize.longValue()) : null}));
                    ((TextView) view.findViewById(R.id.metadata)).setText(metadata);
                    // Size not known yet: work it out and refresh the list once it is.
                    if (episodeSize == null) {
                        Context applicationContext = context.getApplicationContext();
                        // Mode 1 makes the callback cast its adapter to EpisodeListAdapter. Its
                        // refresh covers the whole list, so a later callback from a recycled row
                        // still redraws the right content.
                        AdapterRefreshCallback callback = new AdapterRefreshCallback(this.fragment, view, this, 1);
                        List listeners = DownloadManager.listeners;
                        DownloadTask sizeTask = DownloadManager.getTask(timelineItem.episode.audioUrl);
                        // A completed download has its size measured locally. Any other case
                        // fetches the remote size using the application context rather than the
                        // view's context.
                        if ((sizeTask != null ? sizeTask.status : null) == DownloadStatus.COMPLETED) {
                            DownloadCache.measureDownloadedSize(timelineItem.episode, callback);
                        } else {
                            Intrinsics.checkNotNull(applicationContext);
                            DownloadCache.fetchRemoteSize(applicationContext, timelineItem.episode, callback);
                        }
                    }
                    ImageCache imageCache = ImageLoader.memoryCache;
                    Object coverLock = CoverLookup.lock;
                    Intrinsics.checkNotNull(context);
                    Episode episode = timelineItem.episode;
                    // The podcast cover is used by default. The episode's own image replaces it
                    // only when that image is non-blank and the "episode_cover" setting in the
                    // "settings" preferences is true. That setting is read on every bind.
                    String coverUrl = timelineItem.podcast.imageUrl;
                    Intrinsics.checkNotNullParameter(coverUrl, "podcastImageUrl");
                    if (episode != null) {
                        String episodeImageUrl = episode.imageUrl;
                        if (!StringsKt.isBlank(episodeImageUrl)
                                && context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("episode_cover", false)) {
                            coverUrl = episodeImageUrl;
                        }
                    }
                    View imageView = view.findViewById(R.id.timeline_image);
                    Intrinsics.checkNotNullExpressionValue(imageView, "findViewById(...)");
                    ImageLoader.loadInto(coverUrl, (ImageView) imageView, 512);
                    List downloadListeners = DownloadManager.listeners;
                    // The task is looked up by audio URL; null means no download has been started
                    // for this episode.
                    DownloadTask task = DownloadManager.getTask(timelineItem.episode.audioUrl);
                    boolean downloaded = false;
                    if ((task != null ? task.status : null) == DownloadStatus.COMPLETED) {
                        downloaded = true;
                    }
                    boolean clickable;
                    // A row stays clickable when downloaded even if its audio URL is blank. It
                    // loses clicks only when it is both not downloaded and without a URL.
                    if (!downloaded && StringsKt.isBlank(timelineItem.episode.audioUrl)) {
                        clickable = false;
                    } else {
                        clickable = true;
                    }
                    view.setClickable(clickable);
                    // The ripple background follows clickability; null removes a background left
                    // on a recycled row.
                    view.setBackground(clickable ? AppCompatResources.getDrawable(context, R.drawable.bg_episode_row_ripple) : null);
                    // Downloaded rows with a task get task click and long-click listeners. Other
                    // clickable rows get an ActionClickListener, and non-clickable rows get none.
                    // The listeners are replaced or cleared on every branch because a recycled
                    // view keeps its old listeners.
                    if (!downloaded || task == null) {
                        if (clickable) {
                            view.setOnClickListener(new ActionClickListener(this.fragment, 6, timelineItem));
                            view.setOnLongClickListener(null);
                        } else {
                            view.setOnClickListener(null);
                            view.setOnLongClickListener(null);
                        }
                    } else {
                        view.setOnClickListener(new TaskClickListener(task, 5));
                        view.setOnLongClickListener(new TaskLongClickListener(context, task, 1));
                    }
                    TextView statusView = (TextView) view.findViewById(R.id.status);
                    ImageButton actionButton = (ImageButton) view.findViewById(R.id.btn_download_action);
                    // Both are hidden first and each status branch shows what it needs, so a blank
                    // audio URL leaves both hidden.
                    statusView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    if (!StringsKt.isBlank(timelineItem.episode.audioUrl)) {
                        if (task == null) {
                            // No task yet: the button offers a download through DownloadAction
                            // with mode 2.
                            bindActionButton(actionButton, R.drawable.ic_download, R.string.download_action_download, new app.download.DownloadAction(2, timelineItem));
                        } else {
                            // The branches follow the enum's declaration order. Ordinal 0 shows
                            // queued text with a cancel button, 1 shows a progress percentage with
                            // pause, 2 shows paused text with resume, 3 shows a play or pause
                            // button with no status text, and 4 shows failed text with retry.
                            // Reordering the DownloadStatus constants changes which branch each
                            // status takes.
                            int ordinal = task.status.ordinal();
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    if (ordinal != 4) {
                                        if (ordinal != 3) {
                                            if (ordinal == 2) {
                                                String pausedText = this.fragment.getString(R.string.download_status_paused);
                                                Intrinsics.checkNotNullExpressionValue(pausedText, "getString(...)");
                                                statusView.setVisibility(View.VISIBLE);
                                                statusView.setText(pausedText);
                                                bindActionButton(actionButton, R.drawable.ic_download, R.string.download_action_resume, new ActionTask(task, 12));
                                            } else {
                                                throw new NoWhenBranchMatchedException();
                                            }
                                        } else {
                                            Object playbackLock = PlaybackController.lock;
                                            Track currentTrack = PlaybackController.currentTrack;
                                            // Shows pause only when the current track's id equals
                                            // this task's id and playback state is PLAYING; a
                                            // paused player or another track shows play.
                                            boolean isPlaying = Intrinsics.areEqual(currentTrack != null ? currentTrack.trackId : null, task.id)
                                                    && PlaybackController.playbackState == PlayerState.PLAYING;
                                            bindActionButton(actionButton, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow, isPlaying ? R.string.player_pause : R.string.player_play, new ActionTask(task, 8));
                                        }
                                    } else {
                                        String failedText = this.fragment.getString(R.string.download_status_failed);
                                        Intrinsics.checkNotNullExpressionValue(failedText, "getString(...)");
                                        statusView.setVisibility(View.VISIBLE);
                                        statusView.setText(failedText);
                                        bindActionButton(actionButton, R.drawable.ic_download, R.string.download_action_retry, new ActionTask(task, 11));
                                    }
                                } else {
                                    int progress = 0;
                                    long totalBytes = task.totalBytes;
                                    // Multiplication happens in long before the int cast and is
                                    // clamped to 0..100; 2,500,000 of 10,000,000 bytes gives 25.
                                    // An unknown or zero total leaves the progress at 0 and avoids
                                    // dividing by zero.
                                    if (totalBytes > 0) {
                                        progress = RangesKt.coerceIn((int) ((task.downloadedBytes * 100) / totalBytes), 0, 100);
                                    }
                                    String progressText = this.fragment.getString(R.string.subscriptions_download_progress, Integer.valueOf(progress));
                                    Intrinsics.checkNotNullExpressionValue(progressText, "getString(...)");
                                    statusView.setVisibility(View.VISIBLE);
                                    statusView.setText(progressText);
                                    bindActionButton(actionButton, R.drawable.ic_pause, R.string.download_action_pause, new ActionTask(task, 10));
                                }
                            } else {
                                String queuedText = this.fragment.getString(R.string.status_queued);
                                Intrinsics.checkNotNullExpressionValue(queuedText, "getString(...)");
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText(queuedText);
                                bindActionButton(actionButton, R.drawable.ic_cancel, R.string.download_action_cancel, new ActionTask(task, 9));
                            }
                        }
                    }
                    return view;
                } else {
                    // Reached only for a TimelineRow that is neither a date header nor an episode
                    // row.
                    throw new NoWhenBranchMatchedException();
                }
            }
        }
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getViewTypeCount() {
        switch (this.layoutKind) {
            case 2:
                return 2;
            default:
                return super.getViewTypeCount();
        }
    }
}
