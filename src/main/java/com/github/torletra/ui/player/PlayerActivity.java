/*
 * Builds and drives the full-screen now-playing screen: onCreate inflates the layout, checks that
 * every required child view exists, wraps them in a PlayerBinding and gives each control a
 * listener object that holds this activity. While the activity is started, it registers one
 * listener with PlaybackController and one with PlayQueue, and it redraws itself from the
 * controller's static state: current track, playback state, error message, sleep deadline,
 * duration and position. updateNowPlaying is the full refresh. It finishes the activity when there
 * is no track, and otherwise ends by calling the sleep-timer, queue-tint and progress updates.
 * Because binding is assigned only in onCreate, every update method depends on onCreate having
 * completed first.
 */
package com.github.torletra.ui.player;

import binding.PlayerBinding;

import app.chapters.ItemMapper;

import app.content.CoverLookup;
import app.content.ImageLoader;
import app.content.TextFormats;

import app.dialog.BottomDialog;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.feed.PodcastUtils;

import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.playback.Track;

import app.player.ui.DismissAndRunListener;
import app.player.ui.InsetsPadding;
import app.player.ui.PlayerMenuClickListener;
import app.player.ui.PlayerRefreshCallback;
import app.player.ui.SeekHapticListener;

import app.podcast.Episode;
import app.podcast.PlayQueue;
import app.podcast.SubscriptionStore;

import app.ui.listeners.ActionDispatcher;
import app.ui.listeners.DescriptionDialogs;
import app.ui.listeners.NavigationClickListener;
import app.ui.listeners.ThemedActivity;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.widget.SquareImageView;

import speed.SpeedEntry;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import util.sequence.FlatMapIterator;
import util.sequence.ListSequence;
import util.sequence.TransformSequence;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Most state is public so that the listener objects built with this activity can reach the
 * binding, the seeking flag and the refresh methods.
 */
public final class PlayerActivity extends ThemedActivity {

    /**
     * Assigned 0 in the static initializer below and not read anywhere in this class.
     */
    public static final int initMarker;

    /**
     * No method in this class reads or writes this field; it is public so that other objects
     * holding the activity can use it.
     */
    public long lastHapticUptime;
    /**
     * Null until onCreate finishes building it, and every update method below dereferences it
     * without a null check.
     */
    public PlayerBinding binding;
    /**
     * While true, updateProgress leaves the seek bar and time labels untouched, so a drag in
     * progress is not overwritten by the playback position; nothing in this class sets it.
     */
    public boolean seeking;

    /**
     * The same instances are used for registration in onStart and removal in onStop, so removal
     * finds the object that was added.
     */
    public final ActionDispatcher playerListener = new ActionDispatcher(2, this);
    public final PlayerRefreshCallback queueListener = new PlayerRefreshCallback(this);

    static {
        initMarker = 0;
    }

    /**
     * A whole value prints without a decimal part, for example 2.0f gives "2". Any other value is
     * trimmed of trailing zeros and then of a trailing dot, so 1.5f gives "1.5".
     */
    public static String formatFloat(float value) {
        int whole = (int) value;
        if (value == whole) {
            return String.valueOf(whole);
        }
        return StringsKt.trimEnd(StringsKt.trimEnd(String.valueOf(value), '0'), '.');
    }

    /**
     * The entries list is raw and is cast per element, so it must hold only SpeedEntry objects or
     * the loop throws ClassCastException. Each chip is restyled on every call, so exactly the
     * chips matching the current speed are highlighted and all the others are reset.
     */
    public static final void updateSpeedButtons(TextView label, PlayerActivity activity, ArrayList entries, float speed) {
        label.setText(activity.getString(R.string.speed_current, formatFloat(speed)));
        for (SpeedEntry entry : (ArrayList<SpeedEntry>) entries) {
            float entrySpeed = entry.speed;
            TextView chip = entry.chip;
            // Float speeds are compared within 0.001 rather than with ==, so a chip for 1.25 still
            // matches a speed that arrives as 1.2500001.
            boolean isActive = Math.abs(entrySpeed - speed) < 0.001f;
            int attr = isActive ? R.attr.colorButtonPrimary : R.attr.colorButtonSecondaryForeground;
            TypedValue value = new TypedValue();
            int color;
            // Theme attributes may resolve to a color resource (resourceId non-zero, looked up
            // through ContextCompat) or to an inline color in data. An attribute that does not
            // resolve gives color 0, which is fully transparent.
            if (!activity.getTheme().resolveAttribute(attr, value, true)) {
                color = 0;
            } else {
                int resourceId = value.resourceId;
                color = resourceId != 0 ? ContextCompat.getColor(activity, resourceId) : value.data;
            }
            chip.setTextColor(color);
            chip.setBackgroundResource(isActive ? R.drawable.bg_tappable_item_stroke : R.drawable.bg_tappable_item);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and not attached; the root is attached by setContentView below,
        // once all children have been found.
        View view = getLayoutInflater().inflate(R.layout.activity_player, null, false);
        // Each required child view is looked up in turn; the first missing one is reported by its resource name.
        int id = R.id.back_button;
        ImageButton backButton = (ImageButton) PodcastUtils.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.cover;
            SquareImageView cover = (SquareImageView) PodcastUtils.findChildViewById(view, id);
            if (cover != null) {
                id = R.id.elapsed_text;
                TextView elapsedText = (TextView) PodcastUtils.findChildViewById(view, id);
                if (elapsedText != null) {
                    id = R.id.speed_button;
                    ImageButton speedButton = (ImageButton) PodcastUtils.findChildViewById(view, id);
                    if (speedButton != null) {
                        id = R.id.queue_button;
                        ImageButton queueButton = (ImageButton) PodcastUtils.findChildViewById(view, id);
                        if (queueButton != null) {
                            id = R.id.podcast_text;
                            TextView podcastText = (TextView) PodcastUtils.findChildViewById(view, id);
                            if (podcastText != null) {
                                id = R.id.remaining_text;
                                TextView remainingText = (TextView) PodcastUtils.findChildViewById(view, id);
                                if (remainingText != null) {
                                    id = R.id.seek_bar;
                                    SeekBar seekBar = (SeekBar) PodcastUtils.findChildViewById(view, id);
                                    if (seekBar != null) {
                                        id = R.id.skip_back_layout;
                                        FrameLayout skipBackLayout = (FrameLayout) PodcastUtils.findChildViewById(view, id);
                                        if (skipBackLayout != null) {
                                            id = R.id.skip_back_text;
                                            TextView skipBackText = (TextView) PodcastUtils.findChildViewById(view, id);
                                            if (skipBackText != null) {
                                                id = R.id.skip_forward_layout;
                                                FrameLayout skipForwardLayout = (FrameLayout) PodcastUtils.findChildViewById(view, id);
                                                if (skipForwardLayout != null) {
                                                    id = R.id.skip_forward_text;
                                                    TextView skipForwardText = (TextView) PodcastUtils.findChildViewById(view, id);
                                                    if (skipForwardText != null) {
                                                        id = R.id.sleep_button;
                                                        ImageButton sleepButton = (ImageButton) PodcastUtils.findChildViewById(view, id);
                                                        if (sleepButton != null) {
                                                            id = R.id.track_details_button;
                                                            ImageButton trackDetailsButton = (ImageButton) PodcastUtils.findChildViewById(view, id);
                                                            if (trackDetailsButton != null) {
                                                                id = R.id.error_text;
                                                                TextView errorText = (TextView) PodcastUtils.findChildViewById(view, id);
                                                                if (errorText != null) {
                                                                    id = R.id.episode_text;
                                                                    TextView episodeText = (TextView) PodcastUtils.findChildViewById(view, id);
                                                                    if (episodeText != null) {
                                                                        id = R.id.play_pause_button;
                                                                        ImageButton playPauseButton = (ImageButton) PodcastUtils.findChildViewById(view, id);
                                                                        if (playPauseButton != null) {
                                                                            // The layout's root must be a LinearLayout, or this
                                                                            // cast throws.
                                                                            LinearLayout root = (LinearLayout) view;
                                                                            this.binding = new PlayerBinding(root, backButton, cover, elapsedText,
                                                                                    speedButton, queueButton, podcastText, remainingText, seekBar,
                                                                                    skipBackLayout, skipBackText, skipForwardLayout, skipForwardText,
                                                                                    sleepButton, trackDetailsButton, errorText, episodeText,
                                                                                    playPauseButton);
                                                                            setContentView(root);
                                                                            PlayerBinding playerBinding = this.binding;
                                                                            // The layout's own padding is read before the insets
                                                                            // listener is attached and is passed to it as four
                                                                            // separate values.
                                                                            int initialLeft = playerBinding.root.getPaddingLeft();
                                                                            int initialTop = playerBinding.root.getPaddingTop();
                                                                            int initialRight = playerBinding.root.getPaddingRight();
                                                                            int initialBottom = playerBinding.root.getPaddingBottom();
                                                                            InsetsPadding listener = new InsetsPadding(initialLeft, initialTop, initialRight, initialBottom);
                                                                            ViewCompat.setOnApplyWindowInsetsListener(playerBinding.root, listener);
                                                                            // Requests an insets dispatch now so the listener
                                                                            // runs for the current window rather than only on
                                                                            // the next insets change.
                                                                            ViewCompat.requestApplyInsets(playerBinding.root);
                                                                            // Called again from onResume and on regaining window
                                                                            // focus, so the preference is reapplied whenever the
                                                                            // window comes back.
                                                                            applyFullscreen();
                                                                            // Each control gets a PlayerMenuClickListener
                                                                            // holding this activity and its own index from 0 to
                                                                            // 7. The play/pause button instead gets a
                                                                            // NavigationClickListener that is given no activity
                                                                            // reference.
                                                                            playerBinding.backButton.setOnClickListener(new PlayerMenuClickListener(this, 0));
                                                                            playerBinding.playPauseButton.setOnClickListener(new NavigationClickListener(2));
                                                                            playerBinding.skipBackLayout.setOnClickListener(new PlayerMenuClickListener(this, 1));
                                                                            playerBinding.skipForwardLayout.setOnClickListener(new PlayerMenuClickListener(this, 2));
                                                                            playerBinding.speedButton.setOnClickListener(new PlayerMenuClickListener(this, 3));
                                                                            playerBinding.sleepButton.setOnClickListener(new PlayerMenuClickListener(this, 4));
                                                                            playerBinding.queueButton.setOnClickListener(new PlayerMenuClickListener(this, 5));
                                                                            playerBinding.cover.setOnClickListener(new PlayerMenuClickListener(this, 6));
                                                                            // The track details button exists only on API 23 and
                                                                            // above. Below that it is removed
                                                                            // from the layout and gets no click
                                                                            // listener.
                                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                                playerBinding.trackDetailsButton.setVisibility(View.VISIBLE);
                                                                                playerBinding.trackDetailsButton.setOnClickListener(new PlayerMenuClickListener(this, 7));
                                                                            } else {
                                                                                playerBinding.trackDetailsButton.setVisibility(View.GONE);
                                                                            }
                                                                            // The seek bar listener receives this activity,
                                                                            // which gives it access to the public seeking and
                                                                            // lastHapticUptime fields.
                                                                            playerBinding.seekBar.setOnSeekBarChangeListener(new SeekHapticListener(this));
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed lookup falls through to here with id still holding the ID that returned
        // null. getResourceName turns it into the resource's full name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reapplied because the system bar state can change while the activity is paused.
        applyFullscreen();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The listeners are registered before the refresh, so no change is missed between the two
        // steps. The immediate updateNowPlaying covers anything that changed while the activity
        // was stopped and may call finish() if nothing is playing.
        PlaybackController.addListener(this.playerListener);
        // addIfAbsent keeps a single entry even if onStart runs twice without an intervening
        // onStop.
        PlayQueue.listeners.addIfAbsent(this.queueListener);
        updateNowPlaying();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // After this, controller and queue changes no longer reach the screen until the next
        // onStart refreshes it.
        PlaybackController.removeListener(this.playerListener);
        PlayQueue.listeners.remove(this.queueListener);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gain reapplies the mode; losing focus leaves the bars as they are.
        if (hasFocus) {
            applyFullscreen();
        }
    }

    /**
     * Inflates with the menu as parent so the item gets that parent's layout params, but attaches
     * it manually at the end, so items appear in call order. If the theme attribute does not
     * resolve, the icon tint stays 0, which is transparent.
     */
    public final void addMenuItem(LinearLayout menu, BottomDialog dialog, int iconRes, int labelRes, Function0 action) {
        LayoutInflater layoutInflater = getLayoutInflater();
        int tint = 0;
        View menuItem = layoutInflater.inflate(R.layout.dialog_player_menu_item, menu, false);
        ImageView iconView = (ImageView) menuItem.findViewById(R.id.popup_menu_icon);
        iconView.setImageResource(iconRes);
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.colorButtonSecondaryForeground, value, true)) {
            int resourceId = value.resourceId;
            tint = resourceId != 0 ? ContextCompat.getColor(this, resourceId) : value.data;
        }
        iconView.setImageTintList(ColorStateList.valueOf(tint));
        ((TextView) menuItem.findViewById(R.id.popup_menu_label)).setText(labelRes);
        // The listener is built from the dialog and the action.
        menuItem.setOnClickListener(new DismissAndRunListener(dialog, action, 0));
        menu.addView(menuItem);
    }

    public final void applyFullscreen() {
        // Reads the "fullscreen" flag from the private "settings" preferences and defaults to
        // showing the system bars.
        boolean fullscreen = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("fullscreen", false);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The compat insets controller and the legacy system UI flags are both set, so the two
        // mechanisms agree on whether the bars are hidden.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);

        if (fullscreen) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // The three legacy flags are OR'ed into the existing visibility, so any other flags
            // already set are kept.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        else {
            insetsController.show(WindowInsetsCompat.Type.systemBars());
            // Clears only the same three flags that the fullscreen branch sets and leaves every
            // other flag as it was.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }
    }

    public final void updateNowPlaying() {
        Track track = PlaybackController.currentTrack;
        // With no current track the screen has nothing to show and closes; no view is touched on
        // this path.
        if (track == null) {
            finish();
            return;
        }
        // Null or empty titles fall back to the generic unknown-episode and unknown-podcast
        // strings.
        this.binding.episodeText.setText(TextUtils.isEmpty(track.episodeTitle) ? getString(R.string.player_status_unknown_episode) : track.episodeTitle);
        this.binding.podcastText.setText(TextUtils.isEmpty(track.podcastTitle) ? getString(R.string.player_status_unknown_podcast) : track.podcastTitle);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The cover is sized to the screen width minus 48dp. For example, at density 2.0 on a
        // 1080-pixel-wide screen, the margin is 96 and the size is 984 pixels.
        int coverMargin = (int) (48 * metrics.density);
        int coverSize = metrics.widthPixels - coverMargin;
        String cover = CoverLookup.resolveCover(this, track.trackId, track.imageUrl);
        ImageLoader.loadInto(cover, this.binding.cover, coverSize);
        // Only PLAYING shows the pause icon; every other state, including ERROR, shows play.
        boolean isPlaying = PlaybackController.playbackState == PlayerState.PLAYING;
        this.binding.playPauseButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        ImageView playPauseImage = this.binding.playPauseButton;
        TypedValue value = new TypedValue();
        int tint;
        if (!getTheme().resolveAttribute(R.attr.colorButtonPrimaryForeground, value, true)) {
            tint = 0;
        } else {
            int resourceId = value.resourceId;
            tint = resourceId != 0 ? ContextCompat.getColor(this, resourceId) : value.data;
        }
        playPauseImage.setImageTintList(ColorStateList.valueOf(tint));
        this.binding.playPauseButton.setContentDescription(getString(isPlaying ? R.string.popup_pause : R.string.popup_play));
        String message;
        if (PlaybackController.playbackState == PlayerState.ERROR) {
            message = PlaybackController.errorMessage;
            if (message == null) {
                message = getString(R.string.player_resolve_error);
            }
        } else {
            message = null;
        }
        this.binding.errorText.setText(message == null ? "" : message);
        // The error line appears only in the ERROR state. A null controller message falls back to
        // a generic string, and an empty message hides the view.
        this.binding.errorText.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        // Both skip amounts come from the "playback_prefs" preferences through the application
        // context and default to 15. With the defaults, the labels read "15" and the content
        // descriptions are formatted with 15.
        int skipBackSec = getApplicationContext().getSharedPreferences("playback_prefs", MODE_PRIVATE).getInt("skip_back_seconds", 15);
        int skipForwardSec = getApplicationContext().getSharedPreferences("playback_prefs", MODE_PRIVATE).getInt("skip_forward_seconds", 15);
        this.binding.skipBackText.setText(String.valueOf(skipBackSec));
        this.binding.skipBackLayout.setContentDescription(getString(R.string.popup_skip_back, skipBackSec));
        this.binding.skipForwardText.setText(String.valueOf(skipForwardSec));
        this.binding.skipForwardLayout.setContentDescription(getString(R.string.popup_skip_forward, skipForwardSec));
        // These three run last and each reads the controller state again on its own.
        updateSleepTimer();
        updateQueueButtonTint();
        updateProgress();
    }

    public final void showTrackDetails() {
        Track track = PlaybackController.currentTrack;
        // With no current track there is nothing to describe, so no dialog opens.
        if (track == null) return;
        List subscriptions = SubscriptionStore.INSTANCE.loadSubscriptions(this);
        // The iterator walks the items produced from every saved subscription through ItemMapper,
        // and each item is cast to Episode below.
        FlatMapIterator it = new FlatMapIterator(new TransformSequence(new ListSequence(subscriptions), new ItemMapper(1)));

        Episode episode = null;
        while (it.hasNext()) {
            Object next = it.next();
            // The first episode whose audioUrl equals the track's ID is used. Objects.equals also
            // counts two nulls as a match.
            if (Objects.equals(((Episode) next).audioUrl, track.trackId)) {
                episode = (Episode) next;
                break;
            }
        }
        // Empty formatted parts are skipped, so the separator never sits next to a missing value.
        // Two parts give "day · hours", one gives just that part, and no matching episode gives an
        // empty string.
        List<String> metaParts = new ArrayList<>();
        if (episode != null) {
            String day = TextFormats.formatDay(episode.publishedAt);
            if (day.length() > 0) metaParts.add(day);
            String hours = TextFormats.formatHours(episode.durationSeconds);
            if (hours.length() > 0) metaParts.add(hours);
        }
        String episodeTitle = TextUtils.isEmpty(track.episodeTitle) ? getString(R.string.player_status_unknown_episode) : track.episodeTitle;
        String podcastTitle = TextUtils.isEmpty(track.podcastTitle) ? getString(R.string.player_status_unknown_podcast) : track.podcastTitle;
        String meta = String.join(" · ", metaParts);
        String description = episode != null ? episode.description : null;
        String descriptionHtml = episode != null ? episode.descriptionHtml : null;
        // Null descriptions are passed as empty strings. Without a matching episode, the dialog
        // gets only the titles and a null episode.
        DescriptionDialogs.showDescriptionDialog(this, episodeTitle, podcastTitle, meta, description == null ? "" : description, descriptionHtml == null ? "" : descriptionHtml, null, null, episode, 448);
    }

    public final void updateQueueButtonTint() {
        // The button is tinted with the active color whenever the queue holds at least one item.
        boolean hasQueue = PlayQueue.size() > 0;
        int tint = 0;
        int attr = hasQueue ? R.attr.colorActive : R.attr.colorButtonSecondary;
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(attr, value, true)) {
            int resourceId = value.resourceId;
            tint = resourceId != 0 ? ContextCompat.getColor(this, resourceId) : value.data;
        }
        this.binding.queueButton.setImageTintList(ColorStateList.valueOf(tint));
    }

    public final void updateProgress() {
        // A duration of 0 or less is treated as unknown: position stays 0 and the bar is disabled.
        long durationMs = PlaybackController.getDuration();
        long positionMs = 0;
        if (durationMs > 0) {
            // The position is capped at the duration, so the remaining time is never negative.
            positionMs = RangesKt.coerceAtMost(PlaybackController.getPosition(), durationMs);
        }
        if (!this.seeking) {
            this.binding.seekBar.setEnabled(durationMs > 0);
            // Progress is in thousandths of the duration. For example, position 30000 ms of 120000
            // ms gives 1000*30000/120000 = 250. coerceIn keeps the result within 0 to 1000.
            this.binding.seekBar.setProgress(durationMs > 0 ? RangesKt.coerceIn((int) ((1000 * positionMs) / durationMs), 0, 1000) : 0);
            updateTimeLabels(positionMs, durationMs);
        }
    }

    public final void updateSleepTimer() {
        long sleepDeadline = PlaybackController.sleepDeadline;
        long remaining;
        if (sleepDeadline > 0) {
            // sleepDeadline is compared with System.currentTimeMillis(), so it is a wall-clock
            // deadline in milliseconds. A deadline already passed is clamped to 0 rather than
            // going negative, and a non-positive value means no timer.
            remaining = RangesKt.coerceAtLeast(sleepDeadline - System.currentTimeMillis(), 0L);
        } else {
            remaining = 0;
        }
        // The button counts as active with time left on the timer or with stop-after-track set.
        boolean active = remaining > 0 || PlaybackController.stopAfterTrack;
        int attr = active ? R.attr.colorActive : R.attr.colorButtonSecondary;
        TypedValue value = new TypedValue();
        int tint;
        if (!getTheme().resolveAttribute(attr, value, true)) {
            tint = 0;
        } else {
            int resourceId = value.resourceId;
            tint = resourceId != 0 ? ContextCompat.getColor(this, resourceId) : value.data;
        }
        this.binding.sleepButton.setImageTintList(ColorStateList.valueOf(tint));
        // A running timer takes priority and shows its remaining time. Next comes the
        // stop-after-track description, and otherwise the plain sleep-timer label.
        String contentDescription = remaining > 0 ? getString(R.string.popup_sleep_remaining, TextFormats.formatClock(remaining)) : PlaybackController.stopAfterTrack ? getString(R.string.popup_sleep_active) : getString(R.string.popup_sleep_timer);
        this.binding.sleepButton.setContentDescription(contentDescription);
    }

    public final void updateTimeLabels(long positionMs, long durationMs) {
        this.binding.elapsedText.setText(TextFormats.formatClock(positionMs));
        // The remaining time is shown with a leading minus. For example, position 30000 ms of
        // 120000 ms shows "-" followed by formatClock(90000). An unknown duration shows "--:--".
        this.binding.remainingText.setText(durationMs > 0 ? "-" + TextFormats.formatClock(durationMs - positionMs) : "--:--");
    }
}
