/*
 * Reacts to permanent or transient loss of audio focus by posting a PlayerNotifier with code 2 to
 * the controller's main-thread handler; other focus changes are ignored.
 */
package app.playback;

import android.media.AudioManager;

import app.download.PlayerNotifier;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // 失去音频焦点时交给主线程处理
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            PlaybackController.mainHandler.post(new PlayerNotifier(2));
        }
    }
}
