package app.work;

import android.content.Context;

import app.download.DownloadManager;
import app.download.cache.DownloadCache;

/** Merged runnable: context plus a kind (see each case). */
public final class DelayedAction implements Runnable {
    public final Context context;
    public final int kind;

    public DelayedAction(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
            case 3:
                // Download warm-up: restore the saved tasks, then tell the screens once.
                DownloadManager.restoreTasks(this.context);
                DownloadManager.notifyListeners();
                break;
            case 4:
                // The delayed size save that DownloadCache.scheduleSave posted.
                synchronized (DownloadCache.lock) {
                    DownloadCache.saveScheduled = false;
                }
                DownloadCache.saveSizes(this.context);
                break;
            case 6:
                // Playback warm-up started by PlaybackController.awaitWarmUp.
                app.playback.PlaybackController.init(this.context.getApplicationContext());
                break;
            default:
                break;
        }
    }
}
