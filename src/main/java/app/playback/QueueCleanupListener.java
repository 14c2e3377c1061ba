/*
 * On each download change, removes queue entries whose download task no longer exists and stops
 * playback when the current track's task is gone too.
 */
package app.playback;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.podcast.PlayQueue;

import java.util.LinkedHashSet;
import java.util.List;

public final class QueueCleanupListener implements DownloadListener {

    /* 监听下载变化，自动移除不存在的播放任务 */
    @Override
    public final void onDownloadsChanged() {
        for (String id : (List<String>) PlayQueue.snapshot()) {
            if (DownloadManager.getTask(id) == null) {
                PlayQueue.remove(id);
            }
        }

        Object lock = PlaybackController.lock;
        Track track = PlaybackController.currentTrack;
        if (track == null) {
            return;
        }
        LinkedHashSet downloads = DownloadManager.supportedExtensions;
        if (DownloadManager.getTask(track.trackId) == null) {
            // stop saves progress and clears the track, leaving the controller IDLE.
            PlaybackController.stop();
        }
    }
}
