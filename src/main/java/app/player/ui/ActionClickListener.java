/*
 * Handles a tap on a track action button, choosing the behaviour by classId. Class 0 plays or
 * resumes the track through PlaybackController, and any other value adds the track's id to
 * PlayQueue.
 */
package app.player.ui;

import android.view.View;

import app.playback.PlaybackController;
import app.playback.Track;
import app.podcast.PlayQueue;

public final class ActionClickListener implements View.OnClickListener {
    public final int classId;
    public final Track track;

    public ActionClickListener(Track track, int classId) {
        this.classId = classId;
        this.track = track;
    }

    @Override
    public final void onClick(View view) {
        Track track = this.track;
        // Each classId value other than 0 falls to the enqueue branch.
        switch (this.classId) {
            case 0:
                PlaybackController.playOrResume(track);
                break;
            default:
                Object queueLock = PlayQueue.lock;
                PlayQueue.enqueue(track.trackId);
                break;
        }
    }
}
