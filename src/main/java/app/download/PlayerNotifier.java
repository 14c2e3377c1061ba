package app.download;

import android.media.MediaPlayer;

import java.util.Iterator;

import app.playback.PlaybackController;
import app.playback.PlaybackListener;
import app.playback.PlayerState;

/**
 * Posted to the main thread; action selects the work. 0 notifies download listeners, 1 notifies
 * progress listeners, 3 notifies change listeners, 2 pauses playback, and any other value clears a
 * pending resume position.
 */
public final class PlayerNotifier implements Runnable {
    public final int action;

    public PlayerNotifier(int action) {
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                Iterator downloadListeners = DownloadManager.listeners.iterator();
                while (downloadListeners.hasNext()) {
                    ((DownloadListener) downloadListeners.next()).onDownloadsChanged();
                }
                break;
            case 1:
                Iterator progressListeners = PlaybackController.listeners.iterator();
                while (progressListeners.hasNext()) {
                    ((PlaybackListener) progressListeners.next()).onProgress();
                }
                break;
            case 2:
                // Acts only while PLAYING, so a repeated post does nothing.
                if (PlaybackController.playbackState == PlayerState.PLAYING) {
                    MediaPlayer mediaPlayer = PlaybackController.player;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    PlaybackController.playbackState = PlayerState.PAUSED;
                    PlaybackController.stopProgressTicks();
                    PlaybackController.notifyListeners();
                }
                break;
            case 3:
                Iterator changeListeners = PlaybackController.listeners.iterator();
                while (changeListeners.hasNext()) {
                    ((PlaybackListener) changeListeners.next()).onChange();
                }
                break;
            default:
                // Runs only when a sleep deadline is set, and clears it first so this fires once.
                // Playback is paused and progress saved only if it was playing; listeners are
                // notified either way.
                if (PlaybackController.sleepDeadline != 0L) {
                    PlaybackController.sleepDeadline = 0L;
                    PlayerState state = PlaybackController.playbackState;
                    if (state == PlayerState.PLAYING) {
                        MediaPlayer player = PlaybackController.player;
                        if (player != null) {
                            player.pause();
                        }
                        PlaybackController.playbackState = PlayerState.PAUSED;
                        PlaybackController.stopProgressTicks();
                        PlaybackController.releaseAudioFocus();
                        PlaybackController.saveProgress();
                    }
                    PlaybackController.notifyListeners();
                }
                break;
        }
    }
}
