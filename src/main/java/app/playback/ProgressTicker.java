package app.playback;

import android.media.MediaPlayer;

import app.playback.PlaybackController;
import app.playback.PlaybackListener;
import app.playback.PlayerState;

/**
 * Merged runnable; kind 1 is the playback progress ticker: while a live player is PLAYING it tells
 * the listeners of the progress and posts itself again 500 ms later.
 */
public final class ProgressTicker implements Runnable {
    public final int kind;

    public ProgressTicker(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                MediaPlayer player = PlaybackController.player;
                if (player == null || PlaybackController.playbackState != PlayerState.PLAYING) {
                    return;
                }
                for (PlaybackListener listener : PlaybackController.listeners) {
                    listener.onProgress();
                }
                PlaybackController.mainHandler.postDelayed(this, 500L);
                return;
            }
            default:
                return;
        }
    }
}
