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

/**
 * Function0 whose first and second values depend on classId. 0 takes a track and a PlayerActivity.
 * 1 takes a RecommendedActivity and an Item. 2 takes an AboutFragment and UpdateInfo. Any other
 * value takes a Podcast and an Episode.
 */
public final class DeferredAction implements Function0 {
    public final int classId;
    public final Object first;
    public final Object second;

    public DeferredAction(Object obj, int i, Object obj2) {
        this.classId = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.first;
        Object obj2 = this.second;
        switch (this.classId) {
            case 0:
                int marker = PlayerActivity.initMarker;
                Track track = (Track) obj;
                Context context = (PlayerActivity) obj2;
                Object obj3 = PlayQueue.lock;
                String str = track.trackId;
                // Play next means enqueue first, then move the entry to position 0.
                PlayQueue.enqueue(str);
                // The snapshot is taken after enqueue, so indexOf sees the entry's current
                // position.
                PlayQueue.move(PlayQueue.snapshot().indexOf(str), 0);
                String string = context.getString(R.string.main_moved_next);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                DialogBuilder.createMessageDialog(context, null, string, 2600L).show();
                break;
            case 1:
                int i = RecommendedActivity.DEFAULT_INDEX;
                RecommendedActivity recommendedActivity = (RecommendedActivity) obj;
                Intrinsics.checkNotNullParameter(recommendedActivity, "this$0");
                Item item = (Item) obj2;
                Intrinsics.checkNotNullParameter(item, "$item");
                recommendedActivity.startDownload(item, new ResultHandler(recommendedActivity, 4, item));
                break;
            case 2:
                AboutFragment aboutFragment = (AboutFragment) obj;
                Intrinsics.checkNotNullParameter(aboutFragment, "this$0");
                UpdateInfo updateInfo = (UpdateInfo) obj2;
                // paused is set before the task starts. A second call, or one with no executor,
                // does nothing.
                if (!aboutFragment.paused) {
                    Executor executor = aboutFragment.executor;
                    if (executor != null) {
                        // The task gets the application context, not the fragment's own context.
                        Context applicationContext = aboutFragment.requireContext().getApplicationContext();
                        aboutFragment.paused = true;
                        Context requireContext = aboutFragment.requireContext();
                        String string2 = aboutFragment.getString(R.string.dialog_title_about);
                        String string3 = aboutFragment.getString(R.string.update_download_message);
                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                        BottomDialog createProgressDialog = DialogBuilder.createProgressDialog(requireContext, false);
                        createProgressDialog.setTitle(string2);
                        createProgressDialog.setMessage(string3);
                        // The progress dialog is stored on the fragment before it is shown and
                        // handed to the task.
                        aboutFragment.dialog = createProgressDialog;
                        createProgressDialog.show();
                        executor.execute(new UiTask(applicationContext, updateInfo, aboutFragment, createProgressDialog));
                    }
                }
                break;
            default:
                Episode episode = (Episode) obj2;
                Intrinsics.checkNotNullParameter(episode, "$episode");
                // The episode is checked for null, and the podcast is only cast.
                DownloadManager.enqueue((Podcast) obj, episode);
                break;
        }
        return unit;
    }
}
