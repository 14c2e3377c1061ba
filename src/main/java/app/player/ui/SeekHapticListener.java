/*
 * Seek bar listener for the player's position bar. It maps bar progress on a 0 to 1000 scale onto
 * the track duration. While the bar is dragged, it updates the time labels and gives rate-limited
 * haptic ticks. It seeks only when the drag ends. It shares the seeking flag and lastHapticUptime
 * with PlayerActivity.
 */
package app.player.ui;

import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.widget.SeekBar;

import app.playback.PlaybackController;
import com.github.torletra.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SeekHapticListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;

    public SeekHapticListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        // Changes made by code, not by the user, are ignored here.
        if (fromUser) {
            // lastHapticUptime holds the uptime of the last haptic tick, which allows at most
            // one tick per 50 ms.
            long uptimeMillis = SystemClock.uptimeMillis();
            PlayerActivity playerActivity = this.activity;
            // Throttle haptic ticks while dragging
            if (uptimeMillis - playerActivity.lastHapticUptime >= 50L) {
                playerActivity.lastHapticUptime = uptimeMillis;
                seekBar.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            }
            long duration = PlaybackController.getDuration();
            // With an unknown or zero duration, the labels are left alone.
            if (duration > 0L) {
                // Position is progress times duration divided by 1000. For example, progress 250
                // on a 200000 ms track gives 50000 ms.
                playerActivity.updateTimeLabels((progress * duration) / 1000, duration);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        PlayerActivity playerActivity = this.activity;
        // seeking stays true until the drag ends, which is how PlayerActivity knows a drag is in
        // progress.
        playerActivity.seeking = true;
        // Resetting to 0 lets the first tick of the drag pass the 50 ms check at once.
        playerActivity.lastHapticUptime = 0L;
        seekBar.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        PlayerActivity playerActivity = this.activity;
        playerActivity.seeking = false;
        long duration = PlaybackController.getDuration();
        if (duration > 0L) {
            // The seek happens only on release, using the same progress to position mapping as
            // onProgressChanged.
            PlaybackController.seekTo((duration * seekBar.getProgress()) / 1000);
        }
        // Progress is refreshed even when no seek happened because the duration was 0.
        playerActivity.updateProgress();
    }
}
