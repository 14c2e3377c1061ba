/*
 * Completes playTrack once the current player has prepared. It picks a start position and seeks to
 * it, then marks the state PLAYING, requests focus, applies the speed, starts playback and
 * schedules the first progress tick after 500 ms.
 */
package app.playback;

import android.media.MediaPlayer;

import kotlin.ranges.RangesKt;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    /* 准备完成回调，获取时长并恢复播放位置 */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (PlaybackController.player == mp) {
            long duration;
            try {
                duration = mp.getDuration();
            } catch (Exception ex) {
                duration = 0L;
            }

            long startFrom = PlaybackController.startPositionMs;
            PlaybackController.startPositionMs = 0L;

            long finalPosition;
            // A pending seek wins and is capped 1500 ms before the end. Otherwise startFrom is
            // used only when it is above 3000 ms and more than 5000 ms from the end. Example: with
            // duration 600000, 120000 resumes, but 2000 and 597000 start at 0.
            if (PlaybackController.pendingSeekMs > 0L) {

                /* 指定了 seek 位置，但不超过总时长 - 1.5s */
                if (duration > 0L) {
                    finalPosition = RangesKt.coerceAtMost(PlaybackController.pendingSeekMs, RangesKt.coerceAtLeast(duration - 1500L, 0L));
                } else {
                    finalPosition = PlaybackController.pendingSeekMs;

                }
            } else if (startFrom > 3000L && duration > 0L && startFrom < duration - 5000L) {
                finalPosition = startFrom;
            } else {
                finalPosition = 0L;
            }
            // Both handoff values are now zero, so the next prepare does not reuse them.
            PlaybackController.pendingSeekMs = 0L;

            /* 非零才执行 seek */
            if (finalPosition > 0L) {
                int seekMs = (int) finalPosition;

                try {
                    mp.seekTo(seekMs);
                } catch (IllegalStateException ignored) {

                }
            }

            PlaybackController.playbackState = PlayerState.PLAYING;
            PlaybackController.requestAudioFocus();
            PlaybackController.applySpeed();
            mp.start();
            PlaybackController.mainHandler.removeCallbacks(PlaybackController.progressTicker);
            PlaybackController.mainHandler.postDelayed(PlaybackController.progressTicker, 500L);

            PlaybackController.notifyListeners();
        }
    }
}
