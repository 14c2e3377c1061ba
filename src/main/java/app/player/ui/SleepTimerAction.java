package app.player.ui;

import android.os.Handler;

import app.download.PlayerNotifier;
import app.playback.PlaybackController;
import com.github.torletra.ui.player.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Handles a pick from the sleep timer list. After the optional off entry comes endOfTrackIndex,
 * followed by up to five minute options. Picks before end-of-track change nothing.
 */
public final class SleepTimerAction implements Function1 {
    public final boolean timerActive;
    public final int endOfTrackIndex;
    public final int[] minuteOptions;
    public final PlayerActivity activity;

    public SleepTimerAction(boolean z, int i, int[] iArr, PlayerActivity playerActivity) {
        this.timerActive = z;
        this.endOfTrackIndex = i;
        this.minuteOptions = iArr;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean z = this.timerActive;
        int i = this.endOfTrackIndex;
        int[] iArr = this.minuteOptions;
        PlayerActivity playerActivity = this.activity;
        int intValue = ((Integer) obj).intValue();
        int marker = PlayerActivity.initMarker;
        // With an active timer, entry 0 turns it off; endOfTrackIndex already counts that entry
        int i2 = intValue;
        // Turning the timer off clears the deadline and the end-of-track flag and cancels the
        // pending stop.
        if (z && intValue == 0) {
            Object obj2 = PlaybackController.lock;
            PlaybackController.resumePosition = 0L;
            PlaybackController.stopAfterTrack = false;
            PlaybackController.mainHandler.removeCallbacks(PlaybackController.pendingStop);
            PlaybackController.notifyListeners();
        } else if (i2 == i) {
            Object obj3 = PlaybackController.lock;
            PlaybackController.resumePosition = 0L;
            PlaybackController.mainHandler.removeCallbacks(PlaybackController.pendingStop);
            PlaybackController.stopAfterTrack = true;
            PlaybackController.notifyListeners();
        } else {
            // Entries after end-of-track map onto minuteOptions. For example, with endOfTrackIndex
            // 1, an active timer and pick 3, i3 is 2 and minuteOptions[1] is used.
            int i3 = i2 - i;
            int i4 = i3 - 1;
            Integer valueOf = (i4 < 0 || i4 >= 5) ? null : Integer.valueOf(iArr[i3 - 1]);
            if (valueOf != null) {
                int intValue2 = valueOf.intValue();
                Object obj4 = PlaybackController.lock;
                // Converts minutes to milliseconds, so 15 gives 900000. resumePosition then holds
                // the wall-clock deadline.
                long j = intValue2 * 60000L;
                PlaybackController.stopAfterTrack = false;
                PlaybackController.resumePosition = System.currentTimeMillis() + j;
                Handler handler = PlaybackController.mainHandler;
                PlayerNotifier playerNotifier = PlaybackController.pendingStop;
                // The old stop is removed before posting, so at most one stop is pending.
                handler.removeCallbacks(playerNotifier);
                handler.postDelayed(playerNotifier, j);
                PlaybackController.notifyListeners();
            }
        }
        // The activity redraws the timer state for every pick, including ones that change nothing.
        playerActivity.updateSleepTimer();
        return Unit.INSTANCE;
    }
}
