package app.player.ui;

import com.github.torletra.app.podcast.QueueChangeListener;
import com.github.torletra.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Queue-change listener that makes PlayerActivity update the tint of its queue button whenever the
 * queue changes.
 */
public final class PlayerRefreshCallback implements QueueChangeListener {
    public final PlayerActivity activity;

    public PlayerRefreshCallback(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void refresh() {
        int marker = PlayerActivity.initMarker;
        PlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        // Only the button tint is updated here, and no queue data is read.
        playerActivity.updateQueueButtonTint();
    }
}
