/*
 * Click listener bound to one download task that plays the task or cancels, pauses or resumes its
 * download, chosen by an action code fixed at construction.
 */
package app.download.ui;

import android.view.View;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.playback.PlaybackController;

public final class TaskClickListener implements View.OnClickListener {
    public final DownloadTask task;
    // Selects the action run on the task
    public final int action;

    public TaskClickListener(DownloadTask task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public final void onClick(View it) {
        // Action 0 and every unlisted code play; 1 cancels, 2 pauses, and 3 and 4 both resume,
        // each by task id.
        switch (this.action) {
            case 0:
                // The task is first turned into a track by PlaybackController, which then plays or
                // resumes that track.
                PlaybackController.playOrResume(PlaybackController.toTrack(this.task));
                return;
            case 1:
                DownloadManager.cancel(this.task.id);
                return;
            case 2:
                DownloadManager.pause(this.task.id);
                return;
            case 3:
                DownloadManager.resume(this.task.id);
                return;
            case 4:
                DownloadManager.resume(this.task.id);
                return;
            default:
                PlaybackController.playOrResume(PlaybackController.toTrack(this.task));
                return;
        }
    }
}
