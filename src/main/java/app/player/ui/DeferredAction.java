/*
 * Runs one of four deferred actions chosen by classId, with first and second holding arguments
 * whose types depend on that id. Case 0 moves a track to the head of the play queue and confirms
 * with a message. Case 1 starts a download for a recommended item. Case 2 starts an update
 * download in the background behind a progress dialog. Any other id adds an episode to the
 * download manager.
 */
package app.player.ui;

import android.content.Context;

import com.github.torletra.R;
import app.dialog.DialogBuilder;
import app.download.DownloadManager;
import app.download.cache.Item;
import app.playback.ResultHandler;
import app.playback.Track;
import app.podcast.Episode;
import app.podcast.PlayQueue;
import app.podcast.Podcast;
import app.ui.listeners.UiTask;
import com.github.torletra.ui.player.PlayerActivity;
import com.github.torletra.ui.recommend.RecommendedActivity;
import ui.settings.AboutFragment;
import app.dialog.BottomDialog;
import update.UpdateInfo;

import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction implements Function0 {
    public final int classId;
    /**
     * The caller must pass first and second with the types that match its classId, or the casts in
     * invoke throw.
     */
    public final Object first;
    public final Object second;

    public DeferredAction(Object first, int classId, Object second) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object first = this.first;
        Object second = this.second;
        switch (this.classId) {
            case 0:
                int marker = PlayerActivity.initMarker;
                Track track = (Track) first;
                Context context = (PlayerActivity) second;
                Object queueLock = PlayQueue.lock;
                String trackId = track.trackId;
                // The track is enqueued first so that the snapshot contains its id before indexOf
                // looks it up. The entry at that index is then moved to position 0.
                PlayQueue.enqueue(trackId);
                PlayQueue.move(PlayQueue.snapshot().indexOf(trackId), 0);
                String movedMessage = context.getString(R.string.main_moved_next);
                Intrinsics.checkNotNullExpressionValue(movedMessage, "getString(...)");
                DialogBuilder.createMessageDialog(context, null, movedMessage, 2600L).show();
                break;
            case 1:
                int defaultIndex = RecommendedActivity.DEFAULT_INDEX;
                RecommendedActivity recommendedActivity = (RecommendedActivity) first;
                Intrinsics.checkNotNullParameter(recommendedActivity, "this$0");
                Item item = (Item) second;
                Intrinsics.checkNotNullParameter(item, "$item");
                // The download gets a ResultHandler built from the same activity and item, with
                // mode 4.
                recommendedActivity.startDownload(item, new ResultHandler(recommendedActivity, 4, item));
                break;
            case 2:
                AboutFragment aboutFragment = (AboutFragment) first;
                Intrinsics.checkNotNullParameter(aboutFragment, "this$0");
                UpdateInfo updateInfo = (UpdateInfo) second;
                // While paused is true, further invocations do nothing. This holds because paused
                // is set before the dialog is shown. With a null executor, nothing happens either.
                if (!aboutFragment.paused) {
                    Executor executor = aboutFragment.executor;
                    if (executor != null) {
                        Context applicationContext = aboutFragment.requireContext().getApplicationContext();
                        aboutFragment.paused = true;
                        Context requireContext = aboutFragment.requireContext();
                        String title = aboutFragment.getString(R.string.dialog_title_about);
                        String message = aboutFragment.getString(R.string.update_download_message);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        // The progress dialog is stored on the fragment in dialog, and the same
                        // instance is passed to the background task.
                        BottomDialog createProgressDialog = DialogBuilder.createProgressDialog(requireContext, false);
                        createProgressDialog.setTitle(title);
                        createProgressDialog.setMessage(message);
                        aboutFragment.dialog = createProgressDialog;
                        createProgressDialog.show();
                        // The task gets the application context, which outlives the fragment,
                        // together with the update info, the fragment and the dialog.
                        executor.execute(new UiTask(applicationContext, updateInfo, aboutFragment, createProgressDialog));
                    }
                }
                break;
            default:
                Episode episode = (Episode) second;
                Intrinsics.checkNotNullParameter(episode, "$episode");
                DownloadManager.enqueue((Podcast) first, episode);
                break;
        }
        return unit;
    }
}
