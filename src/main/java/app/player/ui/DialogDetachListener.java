/*
 * Ties the listeners' lifetime to the view: attaching does nothing, and detaching drops both
 * references from the shared PlayQueue and PlaybackController listener lists.
 */
package app.player.ui;

import android.view.View;

import com.github.torletra.app.podcast.QueueChangeListener;

import app.playback.PlaybackController;
import app.playback.PlaybackListener;
import app.podcast.PlayQueue;

/** Removes a dialog's queue and playback listeners when its window is detached. */
public final class DialogDetachListener implements View.OnAttachStateChangeListener {
    public final QueueChangeListener queueListener;
    public final PlaybackListener playbackListener;

    public DialogDetachListener(QueueChangeListener queueListener, PlaybackListener playbackListener) {
        this.queueListener = queueListener;
        this.playbackListener = playbackListener;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Removal matches by reference, so the constructor must receive the same instances that
        // were registered.
        PlayQueue.listeners.remove(this.queueListener);
        PlaybackController.removeListener(this.playbackListener);
    }
}
