/*
 * Feeds a ListView on the downloads screen from items, which holds DownloadTask or DownloadGroup
 * objects depending on type and starts empty, so no rows show until it is replaced. getView reuses
 * a recycled row when one is given and rebinds it, so each branch sets both states of anything it
 * changes. Task rows take their status line, progress bar and two buttons from the task's status,
 * its stored play state and the current playback track; group rows show counts and totals and open
 * the group through ActionClickListener.
 */
package app.download.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.feed.AppUtils;
import com.github.torletra.R;
import app.content.CoverLookup;
import app.content.ImageLoader;
import app.content.TextFormats;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.EpisodeIndex;
import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.playback.Track;
import app.podcast.EpisodeState;
import app.podcast.EpisodeStateStore;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 0 lists single downloads, any other type lists downloads grouped by podcast.
 */
public final class DownloadListAdapter extends BaseAdapter {

    /**
     * Chooses the row kind in every method; it must match what items holds or the casts throw
     * ClassCastException.
     */
    public final int type;
    public final DownloadsFragment fragment;
    /**
     * Read on every call; after replacing it, notifyDataSetChanged must be called for the ListView
     * to pick up the change.
     */
    public List items = EmptyList.INSTANCE;

    public DownloadListAdapter(DownloadsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.type) {
            case 0:
                return (DownloadTask) this.items.get(position);
            default:
                return (DownloadGroup) this.items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list is reordered
        // or replaced.
        switch (this.type) {
            case 0:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        int type = this.type;
        Intrinsics.checkNotNullParameter(parent, "parent");
        switch (type) {
            case 0: {
                View row;
                // Inflates only when no recycled row is given; attachToRoot false lets the parent
                // supply layout params without adding the row twice.
                if (view == null) {
                    row = this.fragment.getLayoutInflater().inflate(R.layout.item_download, parent, false);
                } else {
                    row = view;
                }
                DownloadTask task = (DownloadTask) this.items.get(position);
                TextView titleView = (TextView) row.findViewById(R.id.download_row_title);
                String title = task.episodeTitle;
                if (StringsKt.isBlank(title)) {
                    title = this.fragment.getString(R.string.untitled_episode);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                }
                titleView.setText(title);
                TextView podcastView = (TextView) row.findViewById(R.id.download_row_podcast);
                String podcastTitle = task.podcastTitle;
                if (StringsKt.isBlank(podcastTitle)) {
                    podcastTitle = this.fragment.getString(R.string.unknown_podcast);
                    Intrinsics.checkNotNullExpressionValue(podcastTitle, "getString(...)");
                }
                podcastView.setText(podcastTitle);
                String cover = CoverLookup.resolveCover(this.fragment.requireContext(), task.audioUrl, task.imageUrl);
                View coverView = row.findViewById(R.id.download_row_cover);
                Intrinsics.checkNotNullExpressionValue(coverView, "findViewById(...)");
                ImageLoader.loadInto(cover, (ImageView) coverView, 512);
                ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.download_row_progress);
                TextView statusView = (TextView) row.findViewById(R.id.download_row_status);
                ImageButton primary = (ImageButton) row.findViewById(R.id.download_row_primary);
                ImageButton secondary = (ImageButton) row.findViewById(R.id.download_row_secondary);
                boolean completed = task.status == DownloadStatus.COMPLETED;
                DownloadsFragment.styleButton(this.fragment, primary, completed);
                DownloadsFragment.styleButton(this.fragment, secondary, completed);
                // A completed row gives the status text width 0 and weight 1 so it fills the space
                // left by the row's other children; other rows size it to its text. Nothing is
                // changed when the params are not LinearLayout params.
                ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
                LinearLayout.LayoutParams linearParams = null;
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    linearParams = (LinearLayout.LayoutParams) layoutParams;
                }
                if (linearParams != null) {
                    if (completed) {
                        linearParams.width = 0;
                        linearParams.weight = 1.0f;
                    } else {
                        linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        linearParams.weight = 0.0f;
                    }
                    statusView.setLayoutParams(linearParams);
                }
                // Only completed rows react to taps; listeners and background are cleared for
                // other rows because a recycled row may still carry those of a completed task.
                row.setClickable(completed);

                row.setBackground(completed ? AppCompatResources.getDrawable(this.fragment.requireContext(), R.drawable.dl_row_background) : null);
                if (completed) {
                    row.setOnClickListener(new TaskClickListener(task, 0));
                    row.setOnLongClickListener(new TaskLongClickListener(this.fragment, task, 0));
                } else {
                    row.setOnClickListener(null);
                    row.setOnLongClickListener(null);
                }
                // Progress is set as a percentage, so the maximum is 100.
                progressBar.setMax(100);
                String statusText;
                if (completed) {
                    Context context = parent.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    statusText = AppUtils.getTaskStatusText(context, task);
                    String audioUrl = task.audioUrl;
                    Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
                    String durationLabel = TextFormats.formatHours(EpisodeIndex.getDurationSeconds(context, audioUrl));
                    EpisodeState state = EpisodeStateStore.instance.getState(audioUrl);
                    String progressText = "";
                    // With no stored state the status shows only the formatter text and the
                    // duration label.
                    if (state != null) {
                        if (state.played) {
                            progressText = context.getString(R.string.episode_played);
                            Intrinsics.checkNotNullExpressionValue(progressText, "getString(...)");
                        } else {
                            long positionMs = state.positionMs;
                            // A position under three seconds counts as not started and adds no
                            // text. Example: 45000 ms of 600000 ms gives 4500000 / 600000 = 7,
                            // shown as 7 percent; 3000 of 1000000 gives 0, lifted to 1; a full
                            // position gives 100, held to 99, so only the played flag yields the
                            // played label.
                            if (positionMs >= 3000L) {
                                long durationMs = state.durationMs;
                                // A duration of zero or less leaves the progress text empty and
                                // avoids dividing by zero.
                                if (durationMs > 0L) {
                                    // Played share in percent, kept between 1 and 99
                                    progressText = context.getString(R.string.episode_played_percent,
                                            Integer.valueOf(RangesKt.coerceIn((int) (positionMs * 100 / durationMs), 1, 99)));
                                    Intrinsics.checkNotNullExpressionValue(progressText, "getString(...)");
                                }
                            }
                        }
                    }
                    Iterable parts = CollectionsKt.listOf(new String[]{durationLabel, progressText});
                    // Empty parts are dropped so no empty segment sits between separators. With an
                    // empty duration label, only the progress text follows a single separator.
                    ArrayList<Object> nonEmptyParts = new ArrayList<>();
                    for (Object part : parts) {
                        if (((String) part).length() > 0) {
                            nonEmptyParts.add(part);
                        }
                    }
                    // When both parts are empty the status text stands alone, with no trailing
                    // separator.
                    if (!nonEmptyParts.isEmpty()) {
                        statusText = statusText + " · " + CollectionsKt.joinToString(nonEmptyParts, " · ", "", "", -1, "...", null);
                    }
                } else {
                    Context context = parent.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    statusText = AppUtils.getTaskStatusText(context, task);
                }
                statusView.setText(statusText);
                // The branches follow the ordinal of DownloadStatus, so they depend on the order
                // its constants are declared; a constant past the fifth reaches the default branch
                // and throws.
                switch (task.status.ordinal()) {
                    case 0:
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        DownloadsFragment.bindButton(this.fragment, primary, R.drawable.ic_cancel, R.string.download_action_cancel, new ActionTask(task, 1));
                        // Every branch binds both buttons, so a recycled row never keeps a button
                        // from its previous task; here the secondary one gets no icon, label or
                        // action.
                        DownloadsFragment.bindButton(this.fragment, secondary, 0, 0, null);
                        break;
                    case 1: {
                        progressBar.setVisibility(View.VISIBLE);
                        long totalBytes = task.totalBytes;
                        // With a positive size, progress is downloaded bytes times 100 over total,
                        // held to 0..100: 30000000 of 120000000 bytes gives 25. A size of zero or
                        // less shows 0 instead of dividing by zero.
                        progressBar.setProgress(totalBytes <= 0L ? 0 : RangesKt.coerceIn((int) (task.downloadedBytes * 100 / totalBytes), 0, 100));
                        DownloadsFragment.bindButton(this.fragment, primary, R.drawable.ic_pause, R.string.download_action_pause, new ActionTask(task, 2));
                        DownloadsFragment.bindButton(this.fragment, secondary, 0, 0, null);
                        break;
                    }
                    case 2: {
                        progressBar.setVisibility(View.VISIBLE);
                        long totalBytes = task.totalBytes;
                        // Same percent rule as the branch above, so this state still shows how far
                        // the transfer got.
                        progressBar.setProgress(totalBytes <= 0L ? 0 : RangesKt.coerceIn((int) (task.downloadedBytes * 100 / totalBytes), 0, 100));
                        DownloadsFragment.bindButton(this.fragment, primary, R.drawable.ic_download, R.string.download_action_resume, new ActionTask(task, 3));
                        DownloadsFragment.bindButton(this.fragment, secondary, R.drawable.ic_delete, R.string.download_action_delete, new RemoveTaskAction(this.fragment, task, 0));
                        break;
                    }
                    case 3: {
                        progressBar.setVisibility(View.GONE);
                        Track track = PlaybackController.currentTrack;
                        // Pause is offered only when this task is the current track and playback
                        // is PLAYING; any other case, including another track playing, offers
                        // play.
                        boolean playing = Intrinsics.areEqual(track != null ? track.trackId : null, task.id) && PlaybackController.playbackState == PlayerState.PLAYING;
                        int icon = playing ? R.drawable.ic_pause : R.drawable.ic_play;
                        int description = playing ? R.string.play_pause_pause : R.string.play_pause_play;
                        DownloadsFragment.bindButton(this.fragment, primary, icon, description, new ActionTask(task, 5));
                        DownloadsFragment.bindButton(this.fragment, secondary, R.drawable.ic_delete, R.string.download_action_delete, new RemoveTaskAction(this.fragment, task, 2));
                        break;
                    }
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        DownloadsFragment.bindButton(this.fragment, primary, R.drawable.ic_retry, R.string.download_action_retry, new ActionTask(task, 4));
                        DownloadsFragment.bindButton(this.fragment, secondary, R.drawable.ic_delete, R.string.download_action_delete, new RemoveTaskAction(this.fragment, task, 1));
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                return row;
            }
            default: {
                View row;
                if (view == null) {
                    row = this.fragment.getLayoutInflater().inflate(R.layout.item_download_group, parent, false);
                } else {
                    row = view;
                }
                DownloadGroup group = (DownloadGroup) this.items.get(position);
                TextView titleView = (TextView) row.findViewById(R.id.download_group_title);
                String title = group.title;
                if (StringsKt.isBlank(title)) {
                    title = this.fragment.getString(R.string.unknown_podcast);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                }
                titleView.setText(title);
                int completed = group.completed;
                int active = group.active;
                String summary;
                // Both counts above zero give the combined summary, only completed gives the
                // completed one, and anything else, including both zero, gives the active one.
                // Example: 3 completed and 1 active use the combined string with 3 and 1.
                if (completed > 0 && active > 0) {
                    summary = this.fragment.getString(R.string.download_group_both, completed, active);
                } else if (completed > 0) {
                    summary = this.fragment.getString(R.string.download_group_completed, completed);
                } else {
                    summary = this.fragment.getString(R.string.download_group_active, active);
                }
                List details;
                // Size and total duration are shown only when something has finished; empty
                // formatted values are dropped before joining, and with none left the summary
                // stands alone.
                if (completed > 0) {
                    Iterable parts = CollectionsKt.listOf(new String[]{TextFormats.formatSize(group.totalBytes), TextFormats.formatHours(group.totalSeconds)});
                    ArrayList<Object> nonEmptyParts = new ArrayList<>();
                    details = nonEmptyParts;
                    for (Object part : parts) {
                        if (((String) part).length() > 0) {
                            nonEmptyParts.add(part);
                        }
                    }
                } else {
                    details = EmptyList.INSTANCE;
                }
                ((TextView) row.findViewById(R.id.download_group_summary))
                        .setText(!details.isEmpty() ? summary + " · " + CollectionsKt.joinToString(details, " · ", "", "", -1, "...", null) : summary);
                View imageView = row.findViewById(R.id.download_group_image);
                Intrinsics.checkNotNullExpressionValue(imageView, "findViewById(...)");
                ImageLoader.loadInto(group.imageUrl, (ImageView) imageView, 512);
                // Tapping a group goes through action code 0, which stores its feed URL, sets the
                // detail title and refreshes the screen.
                row.setOnClickListener(new ActionClickListener(this.fragment, 0, group));
                return row;
            }
        }
    }
}
