/*
 * Holds the views of the player screen in final fields that the constructor fills once; the class
 * has no logic of its own. moreButton is not a view of its own: the constructor gives it the same
 * object as speedButton. Code that anchors the menu on moreButton and code that handles
 * speedButton therefore work on one button, and changing either field's source changes both uses.
 */
package binding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.torletra.ui.widget.SquareImageView;

/**
 * The views of activity_player, in the order PlayerActivity looks them up.
 */
public final class PlayerBinding {
    public final LinearLayout root;
    public final ImageButton backButton;
    public final SquareImageView cover;
    public final TextView elapsedText;
    public final ImageButton speedButton;
    public final ImageButton queueButton;
    public final TextView podcastText;
    public final TextView remainingText;
    public final SeekBar seekBar;
    public final FrameLayout skipBackLayout;
    public final TextView skipBackText;
    public final FrameLayout skipForwardLayout;
    public final TextView skipForwardText;
    public final ImageButton sleepButton;
    public final ImageButton trackDetailsButton;
    public final TextView errorText;
    public final TextView episodeText;
    public final ImageButton playPauseButton;
    /** speed_button: it opens the context menu (更多), so the menu is anchored on it. */
    public final ImageButton moreButton;

    /**
     * The arguments are taken in this order, so a caller passing views in another order gets them
     * in the wrong fields. The constructor has no parameter for moreButton.
     */
    public PlayerBinding(LinearLayout root, ImageButton backButton, SquareImageView cover, TextView elapsedText,
            ImageButton speedButton, ImageButton queueButton, TextView podcastText, TextView remainingText, SeekBar seekBar,
            FrameLayout skipBackLayout, TextView skipBackText, FrameLayout skipForwardLayout, TextView skipForwardText,
            ImageButton sleepButton, ImageButton trackDetailsButton, TextView errorText, TextView episodeText,
            ImageButton playPauseButton) {
        this.root = root;
        this.backButton = backButton;
        this.cover = cover;
        this.elapsedText = elapsedText;
        this.speedButton = speedButton;
        this.queueButton = queueButton;
        this.podcastText = podcastText;
        this.remainingText = remainingText;
        this.seekBar = seekBar;
        this.skipBackLayout = skipBackLayout;
        this.skipBackText = skipBackText;
        this.skipForwardLayout = skipForwardLayout;
        this.skipForwardText = skipForwardText;
        this.sleepButton = sleepButton;
        this.trackDetailsButton = trackDetailsButton;
        this.errorText = errorText;
        this.episodeText = episodeText;
        this.playPauseButton = playPauseButton;
        // This is the same reference as speedButton, not a second lookup.
        this.moreButton = speedButton;
    }
}
