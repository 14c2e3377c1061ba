/*
 * Wraps one download task and a numeric selector as a Kotlin zero-argument function, so one class
 * can serve as the callback for many task actions. Calling invoke runs the selected action on the
 * task, or on its id, and returns Kotlin's Unit.
 */
package app.download.ui;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.playback.PlaybackController;
import app.podcast.PlayQueue;

public final class ActionTask implements kotlin.jvm.functions.Function0 {
    // Selects the action run on the task
    public final int selector;
    public final DownloadTask task;

    public ActionTask(DownloadTask task, int selector) {
        this.selector = selector;
        this.task = task;
    }

    @Override
    public final Object invoke() {
        // Every branch returns this same Unit, which is all a Kotlin Function0 with no real result
        // needs.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Several selectors make the same call: 0, 1, 7 and 9 cancel; 2 and 10 pause; 3, 4 and 11
        // resume; 5 and 8 play; 6 removes the id from the play queue.
        switch (this.selector) {
            case 0:
                DownloadManager.cancel(this.task.id);
                return unit;
            case 1:
                DownloadManager.cancel(this.task.id);
                return unit;
            case 2:
                DownloadManager.pause(this.task.id);
                return unit;
            case 3:
                DownloadManager.resume(this.task.id);
                return unit;
            case 4:
                DownloadManager.resume(this.task.id);
                return unit;
            case 5:
                // Playback needs a track built from the whole task, not only its id.
                PlaybackController.playOrResume(PlaybackController.toTrack(this.task));
                return unit;
            case 6:
                PlayQueue.remove(this.task.id);
                return unit;
            case 7:
                DownloadManager.cancel(this.task.id);
                return unit;
            case 8:
                PlaybackController.playOrResume(PlaybackController.toTrack(this.task));
                return unit;
            case 9:
                DownloadManager.cancel(this.task.id);
                return unit;
            case 10:
                DownloadManager.pause(this.task.id);
                return unit;
            case 11:
                DownloadManager.resume(this.task.id);
                return unit;
            // Any selector outside 0 to 11 resumes the download.
            default:
                DownloadManager.resume(this.task.id);
                return unit;
        }
    }
}
