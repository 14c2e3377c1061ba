/*
 * Handles the end of playback on the current MediaPlayer. It stops progress ticks and records the
 * finished episode as played in EpisodeStateStore. It then either starts the next queued track
 * through PlaybackController.playTrack or rewinds the player and leaves it PAUSED. The
 * stopAfterTrack flag is read and cleared here, so it suppresses auto-advance for one completion
 * only.
 */
package app.playback;

import android.content.Context;
import android.media.MediaPlayer;

import app.podcast.EpisodeState;
import app.podcast.EpisodeStateStore;

import java.util.LinkedHashMap;

import kotlin.text.StringsKt;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    /* 播放完成，标记已播放，自动播放队列下一集或停在末尾 */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Callbacks from a player that has since been replaced are ignored, because playTrack
        // installs each new MediaPlayer in PlaybackController.player before preparing it.
        if (PlaybackController.player == mp) {
            PlaybackController.stopProgressTicks();
            boolean shouldStopAfter = PlaybackController.stopAfterTrack;
            PlaybackController.stopAfterTrack = false;

            Track finishedTrack = PlaybackController.currentTrack;

            if (finishedTrack != null) {
                Context ctx = PlaybackController.appContext;

                if (ctx != null) {
                    EpisodeStateStore store = EpisodeStateStore.instance;
                    String id = finishedTrack.trackId;
                    synchronized (store) {
                        if (!StringsKt.isBlank(id)) {
                            LinkedHashMap states = EpisodeStateStore.states;
                            EpisodeState previous = (EpisodeState) states.get(id);
                            // The stored position is reset to 0 with played set. Duration and
                            // lastPlayedAt come from the previous entry, or are 0 and the current
                            // time when there is none.
                            states.put(id,
                                    new EpisodeState(id, 0L, previous != null ? previous.durationMs : 0L, true,
                                    previous != null ? previous.lastPlayedAt : System.currentTimeMillis()));
                            EpisodeStateStore.saveStates(ctx);
                        }
                    }
                }
            }

            Track nextTrack;
            if (shouldStopAfter) {
                nextTrack = null;
            } else {
                nextTrack = PlaybackController.nextQueuedTrack();
            }

            if (nextTrack != null) {
                PlaybackController.playTrack(nextTrack);
            } else {
                try {
                    // With nothing to advance to, the track stays current at position 0, so
                    // resuming restarts it from the beginning.
                    mp.seekTo(0);
                } catch (Exception ex) {
                }
                PlaybackController.playbackState = PlayerState.PAUSED;
                PlaybackController.releaseAudioFocus();
                PlaybackController.notifyListeners();

            }
        }
    }
}
