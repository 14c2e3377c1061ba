/*
 * Toggles a track's membership in the play queue from a menu entry and reports the result in a
 * short message dialog. The direction is fixed by inQueue, which is captured when the action is
 * built, not read again when the action is invoked.
 */
package app.player.ui;

import android.content.Context;

import com.github.torletra.R;
import app.dialog.DialogBuilder;
import app.playback.Track;
import app.podcast.PlayQueue;
import com.github.torletra.ui.player.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FavoriteAction implements Function0 {
    /**
     * True means the action removes the track, and false means it adds the track.
     */
    public final boolean inQueue;
    public final Track track;
    public final PlayerActivity activity;

    public FavoriteAction(boolean inQueue, Track track, PlayerActivity playerActivity) {
        this.inQueue = inQueue;
        this.track = track;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke() {
        int marker = PlayerActivity.initMarker;
        Track track = this.track;
        Context context = this.activity;
        boolean inQueue = this.inQueue;
        String trackId = track.trackId;
        if (inQueue) {
            // The removal message is shown whether or not remove found the id.
            PlayQueue.remove(trackId);
            String removedMessage = context.getString(R.string.main_removed_queue);
            Intrinsics.checkNotNullExpressionValue(removedMessage, "getString(...)");
            DialogBuilder.createMessageDialog(context, null, removedMessage, 2600L).show();
        } else if (PlayQueue.enqueue(trackId)) {
            String addedMessage = context.getString(R.string.favorites_added);
            Intrinsics.checkNotNullExpressionValue(addedMessage, "getString(...)");
            DialogBuilder.createMessageDialog(context, null, addedMessage, 2600L).show();
        }
        return Unit.INSTANCE;
    }
}
