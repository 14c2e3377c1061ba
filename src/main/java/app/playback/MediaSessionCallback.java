/*
 * Turns media-session transport commands into static calls on PlaybackController, and uses the
 * controller's current state to pick the action. Skip amounts come from the private
 * "playback_prefs" preferences in seconds, default to 15, and are turned into milliseconds; rewind
 * and skip-back negate them. Skip-next plays the next queued track if there is one and otherwise
 * seeks forward. Skip-previous walks back through PlayQueue for a completed download and seeks
 * back if it finds none.
 */
package app.playback;

import android.content.Context;
import android.media.session.MediaSession;

import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.podcast.PlayQueue;

import com.github.torletra.player.PlaybackService;

/**
 * Routes media-session transport commands into PlaybackController.
 */
public final class MediaSessionCallback extends MediaSession.Callback {
    /**
     * Used only to reach the application context for reading the skip preferences.
     */
    public final PlaybackService service;

    public MediaSessionCallback(PlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onFastForward() {
        Object lockObj = PlaybackController.lock;
        // The int from preferences is widened by 1000L, so a 30-second setting seeks by 30000 ms
        // with no int overflow.
        PlaybackController.seekBy(service.getApplicationContext()
                .getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
                .getInt("skip_forward_seconds", 15) * 1000L);
    }

    @Override
    public final void onPause() {
        Object lockObj = PlaybackController.lock;
        // Toggling only while PLAYING means a repeated pause never resumes playback.
        if (PlaybackController.playbackState == PlayerState.PLAYING) {
            PlaybackController.togglePlayPause();
        }
    }

    @Override
    public final void onPlay() {
        Object lockObj = PlaybackController.lock;
        // Toggles only when not already PLAYING, so a repeated play command never pauses.
        if (PlaybackController.playbackState != PlayerState.PLAYING) {
            PlaybackController.togglePlayPause();
        }
    }

    @Override
    public final void onRewind() {
        Object lockObj = PlaybackController.lock;
        // The int is negated before it is scaled, so the default 15 seeks by -15000 ms.
        PlaybackController.seekBy(-service.getApplicationContext()
                .getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
                .getInt("skip_back_seconds", 15) * 1000L);
    }

    @Override
    public final void onSeekTo(long position) {
        PlaybackController.seekTo(position);
    }

    @Override
    public final void onSkipToNext() {
        // Null means the queue has no next track, so the command becomes a forward seek.
        Track next = PlaybackController.nextQueuedTrack();
        if (next == null) {
            PlaybackController.seekBy(service.getApplicationContext()
                    .getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
                    .getInt("skip_forward_seconds", 15) * 1000L);
        } else {
            PlaybackController.playTrack(next);
        }
    }

    @Override
    public final void onSkipToPrevious() {
        Object lockObj = PlaybackController.lock;
        Object queueLock = PlayQueue.lock;
        String queueId = (PlaybackController.currentTrack != null) ? PlaybackController.currentTrack.trackId : null;
        // Each pass asks PlayQueue for the entry before queueId and stops once it returns null.
        while ((queueId = PlayQueue.previous(queueId)) != null) {
            DownloadTask task = DownloadManager.getTask(queueId);
            if (task != null && task.status == DownloadStatus.COMPLETED) {
                Track track = PlaybackController.toTrack(task);
                PlaybackController.playTrack(track);
                return;
            }
            // An entry that is not a completed download is dropped, and the search restarts from
            // the current track rather than from the removed id.
            PlayQueue.remove(queueId);
            queueId = (PlaybackController.currentTrack != null) ? PlaybackController.currentTrack.trackId : null;
        }
        // Reached only when no earlier completed track was found.
        Object rewindLock = PlaybackController.lock;
        PlaybackController.seekBy(-service.getApplicationContext()
                .getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
                .getInt("skip_back_seconds", 15) * 1000L);
    }

    @Override
    public final void onStop() {
        PlaybackController.stop();
    }
}
