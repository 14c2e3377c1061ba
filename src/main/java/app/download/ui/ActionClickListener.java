/*
 * Routes a click to one of several behaviours picked by the action code given at construction,
 * with owner and target holding the two objects that behaviour needs, cast to the types that code
 * expects. Codes 0 to 6 act on a screen or task: showing one podcast's downloads in the detail
 * list, playing a finished download, starting a recommended download, checking for updates,
 * queuing an episode, asking before deleting a download, and showing episode details. Code 7 and
 * any other code hand a bottom dialog to a callback, or dismiss it when there is none.
 */
package app.download.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.DialogBuilder;
import com.github.torletra.R;
import app.callback.DialogCallback;
import app.dialog.BottomDialog;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.cache.Item;
import app.episodes.PodcastEpisodeAdapter;
import app.episodes.SubscriptionFragment;
import app.episodes.TimelineItem;
import app.playback.PlaybackController;
import app.podcast.Episode;
import app.podcast.RecommendActions;
import com.github.torletra.ui.recommend.RecommendedActivity;
import ui.settings.AboutFragment;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 7 falls through to the last branch.
     */
    public final int action;
    /**
     * Cast in each branch, so owner and target must hold the types the chosen action expects or
     * the click throws ClassCastException; for codes 7 and above owner is the callback and may be
     * null, and target is the dialog.
     */
    public final Object owner;
    public final Object target;

    public ActionClickListener(Object owner, int action, Object target) {
        this.action = action;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        Object owner = this.owner;
        switch (this.action) {
            case 0: {
                DownloadsFragment downloadsFragment = (DownloadsFragment) owner;
                Intrinsics.checkNotNullParameter(downloadsFragment, "this$0");
                DownloadGroup downloadGroup = (DownloadGroup) target;
                Intrinsics.checkNotNullParameter(downloadGroup, "$group");
                // The feed URL is stored before refresh() is called, so anything refresh reads
                // from selectedPodcast already reflects this group.
                downloadsFragment.selectedPodcast = downloadGroup.feedUrl;
                TextView titleView = downloadsFragment.detailTitle;
                // A null view field means it has not been assigned yet; the Kotlin helper throws
                // UninitializedPropertyAccessException, so the throw after it is never reached.
                if (titleView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("detailTitle");
                    throw null;
                }
                String title = downloadGroup.title;
                if (kotlin.text.StringsKt.isBlank(title)) {
                    title = downloadsFragment.getString(R.string.unknown_podcast);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                }
                titleView.setText(title);
                downloadsFragment.refresh();
                ListView listView = downloadsFragment.detailList;
                if (listView != null) {
                    // Scrolls the detail list back to its first row, so a newly chosen podcast
                    // does not open at the previous scroll position.
                    listView.setSelection(0);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("detailList");
                    throw null;
                }
            }
            case 1: {
                DownloadTask downloadTask = (DownloadTask) owner;
                Context context = (Context) target;
                // Only a completed download is played; any other status shows a short toast
                // instead of starting playback.
                if (downloadTask.status == DownloadStatus.COMPLETED) {
                    PlaybackController.playOrResume(PlaybackController.toTrack(downloadTask));
                } else {
                    String message = context.getString(R.string.download_toast_not_ready);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    DialogBuilder.toast(context, null, message, 2600L).show();
                }
                return;
            }
            case 2: {
                RecommendedActivity recommendedActivity = (RecommendedActivity) owner;
                Intrinsics.checkNotNullParameter(recommendedActivity, "this$0");
                Item item = (Item) target;
                Intrinsics.checkNotNullParameter(item, "$item");
                recommendedActivity.startDownload(item, new RecommendActions(3, recommendedActivity));
                return;
            }
            case 3: {
                AboutFragment aboutFragment = (AboutFragment) owner;
                Intrinsics.checkNotNullParameter(aboutFragment, "this$0");
                TextView versionView = (TextView) target;
                // The paused flag blocks a second check while one is under way: it is set before
                // the runnable is queued, so a quick second tap finds it true and does nothing.
                // With no executor the click is ignored and the flag stays false.
                if (!aboutFragment.paused) {
                    Executor executor = aboutFragment.executor;
                    if (executor != null) {
                        Context applicationContext = aboutFragment.requireContext().getApplicationContext();
                        aboutFragment.paused = true;
                        versionView.setText(aboutFragment.getString(R.string.update_checking));
                        executor.execute(new app.work.ModeRunnable(applicationContext, aboutFragment, versionView, 6));
                    }
                }
                return;
            }
            case 4: {
                PodcastEpisodeAdapter podcastEpisodeAdapter = (PodcastEpisodeAdapter) owner;
                Episode episode = (Episode) target;
                DownloadManager.enqueue(podcastEpisodeAdapter.podcast, episode);
                return;
            }
            case 5: {
                Fragment fragment = ((PodcastEpisodeAdapter) owner).fragment;
                Context context = fragment.requireContext();
                String title = fragment.getString(R.string.download_delete_title);
                DownloadTask downloadTask = (DownloadTask) target;
                // The message is formatted with the task's file path, so the dialog names the file
                // that would be removed.
                String message = fragment.getString(R.string.download_delete_message, downloadTask.filePath);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                String confirm = fragment.getString(R.string.download_action_delete);
                Intrinsics.checkNotNullExpressionValue(confirm, "getString(...)");
                // The ActionTask is the action handed to the confirmation dialog, so the deletion
                // is left to that dialog rather than run here.
                ActionTask deleteAction = new ActionTask(downloadTask, 7);
                DialogBuilder.confirm(context, title, message, confirm, context.getString(R.string.cancel), deleteAction).show();
                return;
            }
            case 6: {
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) owner;
                Intrinsics.checkNotNullParameter(subscriptionFragment, "this$0");
                TimelineItem timelineItem = (TimelineItem) target;
                Intrinsics.checkNotNullParameter(timelineItem, "$item");
                subscriptionFragment.showEpisodeDetails(timelineItem.podcast, timelineItem.episode);
                return;
            }
            case 7: {
                BottomDialog bottomDialog = (BottomDialog) target;
                Intrinsics.checkNotNullParameter(bottomDialog, "this$0");
                // Here the roles swap: target is the dialog and owner the optional callback; with
                // no callback the click just closes the dialog.
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) owner;
                if (callback != null) {
                    callback.invoke(bottomDialog);
                } else {
                    bottomDialog.dismiss();
                }
                return;
            }
            default: {
                // Same handling as code 7, but the callback is a DialogCallback instead of a
                // Kotlin function.
                BottomDialog bottomDialog = (BottomDialog) target;
                Intrinsics.checkNotNullParameter(bottomDialog, "this$0");
                DialogCallback callback = (DialogCallback) owner;
                if (callback != null) {
                    callback.onAction(bottomDialog);
                } else {
                    bottomDialog.dismiss();
                }
                return;
            }
        }
    }
}
