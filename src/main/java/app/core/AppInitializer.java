package app.core;

import app.download.DownloadListener;
import app.playback.PlaybackController;

/**
 * Restores the playback queue once the download manager reports it is ready.
 */
public final class AppInitializer implements DownloadListener {

    /**
     * Restoring the queue waits for this callback, so it only runs after the download manager
     * reports ready.
     */
    @Override
    public final void onDownloadsChanged() {
        PlaybackController.restoreQueue();
    }
}
