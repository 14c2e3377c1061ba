/*
 * Holds the mini player's views from the main layout, set once through the constructor.
 * MainBinding keeps this object as a nested binding, so code reaches these views from there.
 */
package player;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The mini player's views inside the main layout.
 */
public final class MiniPlayerBinding {
    public final LinearLayout root;
    // Stops playback
    public final ImageButton stopButton;
    public final ImageView coverImage;
    public final ImageButton playPauseButton;
    public final ProgressBar miniProgress;
    public final TextView titleText;
    public final TextView subtitleText;

    /**
     * The arguments are taken in this order; swapped views of one type would still compile.
     */
    public MiniPlayerBinding(LinearLayout root, ImageButton stopButton, ImageView coverImage, ImageButton playPauseButton, ProgressBar miniProgress, TextView titleText, TextView subtitleText) {
        this.root = root;
        this.stopButton = stopButton;
        this.coverImage = coverImage;
        this.playPauseButton = playPauseButton;
        this.miniProgress = miniProgress;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
