/*
 * Moves playback to ERROR with a localized message and stops progress ticks when the current
 * player reports a failure; errors from replaced players are ignored.
 */
package app.playback;

import android.content.Context;
import android.media.MediaPlayer;

import com.github.torletra.R;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    /* 播放出错回调，进入 ERROR 状态 */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (PlaybackController.player == mp) {
            PlaybackController.stopProgressTicks();
            PlaybackController.playbackState = PlayerState.ERROR;
            Context ctx = PlaybackController.appContext;

            PlaybackController.errorMessage = ctx != null ? ctx.getString(R.string.error_playback_failed) : null;
            PlaybackController.notifyListeners();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
