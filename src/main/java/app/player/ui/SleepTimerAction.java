/*
 * Applies the entry picked from the sleep timer menu. Depending on the entry, it cancels the
 * timer, stops at the end of the track, or schedules a stop after a number of minutes. Each branch
 * updates the shared timer state in PlaybackController and notifies its listeners. Every path then
 * ends with PlayerActivity.updateSleepTimer.
 */
package app.player.ui;

import android.os.Handler;

import app.download.PlayerNotifier;
import app.playback.PlaybackController;
import com.github.torletra.ui.player.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SleepTimerAction implements Function1 {
    public final boolean timerActive;
    /**
     * Menu position of the end-of-track entry. Entries after it are the minute options in order.
     */
    public final int endOfTrackIndex;
    public final int[] minuteOptions;
    public final PlayerActivity activity;

    public SleepTimerAction(boolean timerActive, int endOfTrackIndex, int[] minuteOptions, PlayerActivity playerActivity) {
        this.timerActive = timerActive;
        this.endOfTrackIndex = endOfTrackIndex;
        this.minuteOptions = minuteOptions;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean timerActive = this.timerActive;
        int endOfTrackIndex = this.endOfTrackIndex;
        int[] minuteOptions = this.minuteOptions;
        PlayerActivity playerActivity = this.activity;
        int pick = ((Integer) obj).intValue();
        int marker = PlayerActivity.initMarker;
        // With an active timer, entry 0 turns it off; endOfTrackIndex already counts that entry
        int entry = pick;
        if (timerActive && pick == 0) {
            Object playbackLock = PlaybackController.lock;
            // Cancelling clears the deadline, the end-of-track flag and any pending stop callback.
            PlaybackController.sleepDeadline = 0L;
            PlaybackController.stopAfterTrack = false;
            PlaybackController.mainHandler.removeCallbacks(PlaybackController.pendingStop);
            PlaybackController.notifyListeners();
        } else if (entry == endOfTrackIndex) {
            Object playbackLock = PlaybackController.lock;
            PlaybackController.sleepDeadline = 0L;
            PlaybackController.mainHandler.removeCallbacks(PlaybackController.pendingStop);
            // End-of-track mode has no deadline, so the pending delayed stop is removed.
            PlaybackController.stopAfterTrack = true;
            PlaybackController.notifyListeners();
        } else {
            // Entries after end-of-track map onto minuteOptions. For example, with endOfTrackIndex
            // 1, an active timer and pick 3, optionNumber is 2 and minuteOptions[1] is used.
            int optionNumber = entry - endOfTrackIndex;
            int optionIndex = optionNumber - 1;
            // Only option positions 0 to 4 are used. For example, with no active timer, an
            // endOfTrackIndex of 0 and pick 2, minuteOptions[1] is used. Any position outside that
            // range changes nothing.
            Integer valueOf = (optionIndex < 0 || optionIndex >= 5) ? null : Integer.valueOf(minuteOptions[optionNumber - 1]);
            if (valueOf != null) {
                int minutes = valueOf.intValue();
                Object playbackLock = PlaybackController.lock;
                // Converts minutes to milliseconds, so 15 gives 900000. sleepDeadline then holds
                // the wall-clock deadline.
                long delayMs = minutes * 60000L;
                PlaybackController.stopAfterTrack = false;
                PlaybackController.sleepDeadline = System.currentTimeMillis() + delayMs;
                Handler handler = PlaybackController.mainHandler;
                PlayerNotifier playerNotifier = PlaybackController.pendingStop;
                // Any earlier pending stop is removed before the new one is posted, so only one is
                // ever scheduled.
                handler.removeCallbacks(playerNotifier);
                handler.postDelayed(playerNotifier, delayMs);
                PlaybackController.notifyListeners();
            }
        }
        playerActivity.updateSleepTimer();
        return Unit.INSTANCE;
    }
}
