/*
 * List adapter for one podcast's detail screen. Position 0 is a header with author, description,
 * episode count and cover; position n maps to episode n - 1. Each episode row merges title, date,
 * duration, cached size, playback progress from EpisodeStateStore and download state from
 * DownloadManager. It also picks the action button and listener from the task status. When a size
 * is still unknown, DownloadCache is asked for it with a callback holding the fragment, the row
 * view and this adapter.
 */
package app.episodes;

import com.github.torletra.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import app.download.ui.ActionClickListener;
import app.download.ui.TaskClickListener;
import app.download.cache.DownloadCache;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import app.content.ImageLoader;
import app.content.TextFormats;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.feed.AppUtils;
import kotlin.NoWhenBranchMatchedException;
import app.podcast.Episode;
import app.podcast.EpisodeState;
import app.podcast.EpisodeStateStore;
import app.podcast.Podcast;
import app.dialog.CenteredImageSpan;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class PodcastEpisodeAdapter extends BaseAdapter {
    /**
     * Supplies contexts and strings through requireContext and getString, so getView must run
     * while the fragment is attached.
     */
    public final SubscriptionFragment fragment;
    public final Podcast podcast;
    /**
     * Takes the podcast's list reference at construction; the header reads podcast.episodes again
     * for its count.
     */
    public final List<Episode> episodes;

    public PodcastEpisodeAdapter(final SubscriptionFragment fragment, final Podcast podcast) {
        this.fragment = fragment;
        this.podcast = podcast;
        this.episodes = podcast.episodes;
    }

    public int getCount() {
        // One extra row for the header, so a podcast with no episodes still yields a count of 1.
        return 1 + episodes.size();
    }

    public Object getItem(final int position) {
        // Returns null for every position; callers work from the position and the episodes list.
        return null;
    }

    public long getItemId(final int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Two types, 0 for the header and 1 for episodes, so a recycled convertView always has the
        // layout its position needs.
        return 2;
    }

    /**
     * The header is never clickable. An episode row is clickable only with a non-blank audio URL.
     * getOrNull returns null past the end, which also yields false.
     */
    public boolean isEnabled(final int position) {
        final boolean b = false;
        if (position == 0) {
            return false;
        }
        final Episode episode = CollectionsKt.getOrNull(this.episodes, position - 1);
        if (episode != null) {
            final String audioUrl = episode.audioUrl;
            if (audioUrl != null && !StringsKt.isBlank(audioUrl)) {
                return true;
            }
        }
        return b;
    }

    public int getItemViewType(final int position) {
        int viewType;
        if (position == 0) {
            viewType = 0;
        }
        else {
            viewType = 1;
        }
        return viewType;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The first row is the podcast header, the rest are its episodes
        if (position == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subs_detail_header, parent, false);
            }

            TextView authorView = (TextView) convertView.findViewById(R.id.subs_header_author);
            String author = podcast.author;
            if (StringsKt.isBlank(author)) {
                author = parent.getContext().getString(R.string.unknown_podcast);
            }
            authorView.setText(author);
            authorView.setVisibility(View.VISIBLE);

            TextView descriptionView = (TextView) convertView.findViewById(R.id.subs_header_description);
            String description = podcast.description;
            if (StringsKt.isBlank(description)) {
                description = parent.getContext().getString(R.string.subs_no_description);
            }
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);

            TextView countView = (TextView) convertView.findViewById(R.id.subs_header_count);
            String countText;
            List<Episode> episodes = podcast.episodes;
            if (episodes.isEmpty()) {
                countText = parent.getContext().getString(R.string.subs_no_episodes);
            } else {
                // The episode count fills the format argument, e.g. 12 episodes passes 12 to
                // subs_episode_count.
                countText = parent.getContext().getString(R.string.subs_episode_count, new Object[]{episodes.size()});
            }
            countView.setText(countText);

            ImageView coverView = (ImageView) convertView.findViewById(R.id.subs_header_image);
            ImageLoader.loadInto(podcast.imageUrl, coverView, 512);
            return convertView;
        }
        int episodeIndex = position - 1;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subs_episode_row, parent, false);
        }

        // Plain get, unlike isEnabled, so a position beyond the list throws here.
        Episode episode = episodes.get(episodeIndex);
        TextView titleView = (TextView) convertView.findViewById(R.id.subs_episode_title);
        String title = episode.title;
        if (StringsKt.isBlank(title)) {
            title = parent.getContext().getString(R.string.untitled_episode);
        }
        titleView.setText(title);

        String pubDate = TextFormats.formatDay(episode.publishedAt);
        String duration = TextFormats.formatHours(episode.durationSeconds);

        String progressText = "";
        String size = "";
        // A played flag wins. Otherwise a percentage appears only after at least 3000 ms of
        // progress with a known duration.
        EpisodeState state = EpisodeStateStore.instance.getState(episode.audioUrl);
        if (state != null) {
            if (state.played) {
                progressText = parent.getContext().getString(R.string.episode_played);
            } else if (state.positionMs >= 3000L && state.durationMs > 0L) {
                // The product is computed as a long before the int cast. 30000 of 1200000 ms gives
                // 2.5, truncated to 2%. 2000000 of 3600000 ms gives 55.5, so 55%. The clamp shows
                // 1 instead of 0 and caps 100 or more at 99.
                int percent = RangesKt.coerceIn((int) (100 * state.positionMs / state.durationMs), 1, 99);
                progressText = parent.getContext().getString(R.string.episode_played_percent, new Object[]{percent});
            }
        }

        // A null size leaves size empty, which later triggers a measurement for this row.
        Number sizeBytes = DownloadCache.getEpisodeSize(episode);
        if (sizeBytes != null) {
            size = TextFormats.formatSize(sizeBytes.longValue());
        }
        DownloadTask downloadTask = DownloadManager.getTask(episode.audioUrl);
        boolean isDownloaded;
        // Only a COMPLETED task counts as downloaded; any other status, or no task, does not.
        if (downloadTask != null && downloadTask.status == DownloadStatus.COMPLETED) {
            isDownloaded = true;
        } else {
            isDownloaded = false;
        }

        TextView metaView = (TextView) convertView.findViewById(R.id.subs_episode_meta);
        // Date or duration strings that format to empty are dropped so no separator is left
        // dangling.
        List<String> dateAndDuration = CollectionsKt.listOf(new String[]{pubDate, duration});
        List<String> nonEmptyParts = new ArrayList<>();
        for (String part : dateAndDuration) {
            if (part.length() > 0) {
                nonEmptyParts.add(part);
            }
        }

        boolean hasSize = size.length() > 0 && isDownloaded;
        // Size goes first as "size · date · duration", with an empty size filtered out below. Size
        // appears whether or not the episode is downloaded; hasSize only decides the icon.
        List<String> sizeFirst = CollectionsKt.plus(CollectionsKt.listOf(size), nonEmptyParts);

        List<String> metaParts = new ArrayList<>();
        for (String part : sizeFirst) {
            if (part.length() > 0) {
                metaParts.add(part);
            }
        }

        String metaText = String.join(" · ", metaParts);
        CharSequence metaLine = null;
        if (hasSize && size.length() != 0) {
            // Downloaded episodes get a tinted icon after the meta line
            Context context = this.fragment.requireContext();
            TypedValue typedValue = new TypedValue();
            int iconColor = 0;
            // A resolved attribute with a resource id is read as a color resource, otherwise its
            // raw data is the color. If it does not resolve, the tint stays 0, which is
            // transparent.
            if (context.getTheme().resolveAttribute(R.attr.themeSecondary, typedValue, true)) {
                int resId = typedValue.resourceId;
                if (resId != 0) {
                    iconColor = ContextCompat.getColor(context, resId);
                } else {
                    iconColor = typedValue.data;
                }
            }

            Drawable icon = AppCompatResources.getDrawable(this.fragment.requireContext(), R.drawable.ic_downloaded);
            Drawable tinted;
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same icon.
            if (icon != null && (tinted = icon.mutate()) != null) {
                DrawableCompat.setTint(tinted, iconColor);

                // The icon is 95% of the text size in pixels, at least 1: 40 px text gives a 38 px
                // square.
                int iconSize = Math.max(1, (int) ((metaView.getTextSize() * 0.95f)));
                tinted.setBounds(0, 0, iconSize, iconSize);

                // Two spaces are appended and the image span covers only the last, so the first
                // space separates the text from the icon.
                SpannableStringBuilder sb = new SpannableStringBuilder(metaText).append(' ').append(' ');
                sb.setSpan(new CenteredImageSpan(tinted), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Progress text follows the icon, e.g. "size · date · duration [icon] · played".
                if (progressText.length() > 0) {
                    sb.append(" · ").append(progressText);
                }
                metaLine = sb;
            } else {
                // With no drawable the line falls back to plain text, joining meta and progress
                // like the undownloaded case.
                List<String> lineParts = new ArrayList<>();
                for (String part : CollectionsKt.listOf(new String[]{metaText, progressText})) {
                    if (part.length() > 0) {
                        lineParts.add(part);
                    }
                }
                metaLine = String.join(" · ", lineParts);
            }

            metaView.setText(metaLine);
            // An empty line is hidden so it takes no space in the row.
            metaView.setVisibility(metaView.getText().length() == 0 ? View.GONE : View.VISIBLE);
        } else {
            List<String> lineParts = new ArrayList<>();
            for (String part : CollectionsKt.listOf(new String[]{metaText, progressText})) {
                if (part.length() > 0) {
                    lineParts.add(part);
                }
            }
            metaLine = String.join(" · ", lineParts);

            metaView.setText(metaLine);
            metaView.setVisibility(metaView.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }

        // Size not known yet: measure it and refresh the list when done
        boolean needsSize = size.length() == 0;
        if (needsSize) {
            // The remote fetch gets the application context rather than the fragment's own
            // context.
            Context context = this.fragment.requireContext().getApplicationContext();
            // The callback receives this adapter and the row view; it is created on every bind
            // while the size is still empty.
            AdapterRefreshCallback callback = new AdapterRefreshCallback(this.fragment, convertView, this, 0);

            // Downloaded episodes are measured through measureDownloadedSize; all others go
            // through fetchRemoteSize.
            if (isDownloaded) {
                DownloadCache.measureDownloadedSize(episode, callback);
            } else {
                DownloadCache.fetchRemoteSize(context, episode, callback);
            }
        }

        TextView descriptionView = (TextView) convertView.findViewById(R.id.subs_episode_description);
        String description = episode.description;
        descriptionView.setText(description);
        // Read on each bind from the "settings" preferences, defaulting to shown. A blank
        // description is hidden whatever the setting.
        boolean showDescription = this.fragment.requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("episode_description", true);
        if (showDescription && !StringsKt.isBlank(description)) {
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        TextView statusView = (TextView) convertView.findViewById(R.id.subs_episode_status);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.subs_episode_progress);
        ImageButton actionButton = (ImageButton) convertView.findViewById(R.id.subs_episode_action);

        // Without an audio URL there is nothing to download, so status, progress and action are
        // all hidden.
        if (StringsKt.isBlank(episode.audioUrl)) {
            statusView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else {
            // The progress bar starts hidden and only the in-progress cases below show it.
            DownloadTask task = DownloadManager.getTask(episode.audioUrl);
            statusView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);

            DownloadStatus status = task == null ? null : task.status;
            if (status != null) {
                // The status ordinal goes through StatusSwitchMap.statusIndex. Case 5 shows delete
                // with no status text, 4 retry, 3 resume with progress, 2 pause with progress and
                // 1 cancel. Any other index throws NoWhenBranchMatchedException.
                switch (StatusSwitchMap.statusIndex[status.ordinal()]) {
                    case 5:
                        statusView.setVisibility(View.GONE);
                        actionButton.setImageResource(R.drawable.ic_delete);
                        actionButton.setContentDescription(this.fragment.getString(R.string.download_action_delete));
                        // Delete goes through ActionClickListener with this adapter and the task.
                        // The other cases use TaskClickListener with the task and the same number
                        // as their case.
                        actionButton.setOnClickListener(new ActionClickListener(this, 5, task));
                        break;
                    case 4:
                        statusView.setText(AppUtils.getTaskStatusText(this.fragment.requireContext(), task));
                        actionButton.setImageResource(R.drawable.ic_retry);
                        actionButton.setContentDescription(this.fragment.getString(R.string.download_action_retry));
                        actionButton.setOnClickListener(new TaskClickListener(task, 4));
                        break;
                    case 3:
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(AppUtils.getTaskProgressPercent(task));
                        statusView.setText(AppUtils.getTaskStatusText(this.fragment.requireContext(), task));
                        actionButton.setImageResource(R.drawable.ic_play);
                        actionButton.setContentDescription(this.fragment.getString(R.string.download_action_resume));
                        actionButton.setOnClickListener(new TaskClickListener(task, 3));
                        break;
                    case 2:
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(AppUtils.getTaskProgressPercent(task));
                        statusView.setText(AppUtils.getTaskStatusText(this.fragment.requireContext(), task));
                        actionButton.setImageResource(R.drawable.ic_pause);
                        actionButton.setContentDescription(this.fragment.getString(R.string.download_action_pause));
                        actionButton.setOnClickListener(new TaskClickListener(task, 2));
                        break;
                    case 1:
                        statusView.setText(AppUtils.getTaskStatusText(this.fragment.requireContext(), task));
                        actionButton.setImageResource(R.drawable.ic_cancel);
                        actionButton.setContentDescription(this.fragment.getString(R.string.download_action_cancel));
                        actionButton.setOnClickListener(new TaskClickListener(task, 1));
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            } else {
                // With no task the row offers download, and the listener gets the episode since no
                // task exists yet.
                statusView.setVisibility(View.GONE);
                actionButton.setImageResource(R.drawable.ic_download);
                actionButton.setContentDescription(this.fragment.getString(R.string.download_action_download));
                actionButton.setOnClickListener(new ActionClickListener(this, 4, episode));
            }
        }

        return convertView;
    }
}
