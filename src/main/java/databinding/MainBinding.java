/*
 * Holds the views of the main screen that MainActivity uses: the feed-refresh bar, the mini player
 * and three bottom tabs, each tab with its icon. The fields are final and set once by the
 * constructor; the mini player's views come in as their own binding.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import player.MiniPlayerBinding;

/**
 * The views of the main layout that MainActivity looks up.
 */
public final class MainBinding {
    public final LinearLayout root;
    // The feed-refresh bar that ProgressRenderer shows while a refresh runs
    public final LinearLayout refreshBar;
    public final ProgressBar refreshProgress;
    public final TextView refreshText;
    /**
     * The mini player is a nested binding, built separately and passed in whole.
     */
    public final MiniPlayerBinding miniPlayer;
    public final ImageView downloadsIcon;
    public final ImageView settingsIcon;
    public final ImageView subscriptionsIcon;
    public final LinearLayout downloadsTab;
    public final LinearLayout settingsTab;
    public final LinearLayout subscriptionsTab;

    /**
     * The arguments are taken in this order, so a caller passing the three tabs or icons in
     * another order mixes them up.
     */
    public MainBinding(LinearLayout root, LinearLayout refreshBar, ProgressBar refreshProgress, TextView refreshText, MiniPlayerBinding miniPlayer, ImageView downloadsIcon, ImageView settingsIcon, ImageView subscriptionsIcon, LinearLayout downloadsTab, LinearLayout settingsTab, LinearLayout subscriptionsTab) {
        this.root = root;
        this.refreshBar = refreshBar;
        this.refreshProgress = refreshProgress;
        this.refreshText = refreshText;
        this.miniPlayer = miniPlayer;
        this.downloadsIcon = downloadsIcon;
        this.settingsIcon = settingsIcon;
        this.subscriptionsIcon = subscriptionsIcon;
        this.downloadsTab = downloadsTab;
        this.settingsTab = settingsTab;
        this.subscriptionsTab = subscriptionsTab;
    }
}
