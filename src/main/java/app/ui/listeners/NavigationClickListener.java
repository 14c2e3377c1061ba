/*
 * Click listener for playback buttons that need no target: action 1 stops playback, and every
 * other value toggles between play and pause.
 */
package app.ui.listeners;

import android.view.View;

import app.playback.PlaybackController;

public final class NavigationClickListener implements View.OnClickListener {
    // Which playback button this listener serves
    public final int action;

    public NavigationClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View it) {
        // Action 0 and the default branch make the same call, so only action 1 behaves
        // differently.
        switch (this.action) {
            case 0:
                PlaybackController.togglePlayPause();
                return;
            case 1:
                PlaybackController.stop();
                return;
            default:
                PlaybackController.togglePlayPause();
                return;
        }
    }
}
