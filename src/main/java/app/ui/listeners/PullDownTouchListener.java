/*
 * Touch listener on the main activity that stops playback when the user drags down far enough.
 * ACTION_DOWN records the start height and clears the flag, each MOVE compares the drag with a
 * threshold scaled by screen density, and UP or CANCEL reports the flag and resets it. Once the
 * flag is set, the rest of the gesture is consumed and the stop fires only once per gesture.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.github.torletra.ui.MainActivity;

import app.playback.PlaybackController;

public final class PullDownTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    /**
     * Raw screen Y of the last ACTION_DOWN; each move is measured from it.
     */
    public float startY;
    /**
     * Set once this gesture has stopped playback; it blocks a second stop until the next
     * ACTION_DOWN.
     */
    public boolean stopTriggered;

    public PullDownTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.startY = event.getRawY();
                this.stopTriggered = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull that stopped playback still consumes its ACTION_UP, so no click follows.
                boolean consumed = this.stopTriggered;
                this.stopTriggered = false;
                return consumed;
            case MotionEvent.ACTION_MOVE:
                if (!this.stopTriggered) {
                    // Raw coordinates keep the distance independent of where the view itself sits;
                    // dy is negative when the finger moves up, so only downward drags count.
                    float dy = event.getRawY() - this.startY;
                    // Pulling down further than 36dp stops playback
                    float thresholdDp = 36;
                    // Converts the threshold to pixels; at density 3.0 it is 108 px, and the cast
                    // drops any fraction.
                    int threshold = (int) (thresholdDp * this.activity.getResources().getDisplayMetrics().density);
                    if (dy > threshold) {
                        this.stopTriggered = true;
                        PlaybackController.stop();
                    }
                    break;
                }
                break;
        }
        // Returns false until a stop fires, so taps and small moves still reach the view's normal
        // handling.
        return this.stopTriggered;
    }
}
