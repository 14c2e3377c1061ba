/*
 * Runs one podcast menu action, chosen by kind. Kind 0 opens a bottom dialog for editing the feed
 * URL. Kind 1 counts the download tasks that belong to the podcast and shows a confirm dialog
 * whose message depends on those counts. Confirming creates a kind 2 action, which submits the
 * removal PodcastLoadTask to the fragment's executor. Kinds 0 and 1 run on the caller's thread;
 * the kind 2 work runs on the executor.
 */
package app.episodes;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.github.torletra.R;

import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import app.podcast.Podcast;
import app.dialog.BottomDialog;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import ui.settings.DialogResultHandler;
import app.dialog.DialogBuilder;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PodcastMenuAction implements Function0 {
    /**
     * Any value other than 0 or 1 runs the removal branch. Kind 1 creates kind 2 for its confirm
     * button.
     */
    public final int kind;
    public final SubscriptionFragment fragment;
    public final Podcast podcast;

    public PodcastMenuAction(SubscriptionFragment subscriptionFragment, Podcast podcast, int kind) {
        this.kind = kind;
        this.fragment = subscriptionFragment;
        this.podcast = podcast;
    }

    @Override
    public final Object invoke() {
        String displayTitle;
        switch (this.kind) {
            case 0:
                Fragment host = this.fragment;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Podcast podcast = this.podcast;
                Intrinsics.checkNotNullParameter(podcast, "$podcast");
                View view = host.getLayoutInflater().inflate(R.layout.dialog_edit_feed_url, null);
                EditText editText = (EditText) view.findViewById(R.id.edit_feed_url);
                View clearButton = view.findViewById(R.id.btn_clear_url);
                editText.setText(podcast.feedUrl);
                // The cursor is placed after the last character of the current URL.
                editText.setSelection(editText.getText().length());
                editText.addTextChangedListener(new HidingTextWatcher(clearButton, 1));
                // The result handler receives the field, the clear button, the fragment and the
                // podcast, so it can read the edited URL when the dialog is confirmed.
                BottomDialog dialog = DialogBuilder.createCustom(host.requireContext(), host.getString(R.string.edit_feed_url_title), view, host.getString(R.string.dialog_confirm), host.getString(R.string.dialog_cancel), new DialogResultHandler(editText, clearButton, host, podcast, 1), 32);
                Window window = dialog.dialog.getWindow();
                if (window != null) {
                    // Opens the dialog without raising the soft keyboard; getWindow can return
                    // null, hence the check.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                dialog.show();
                // Focus goes to the dialog's root view rather than the text field, which keeps the
                // keyboard closed until the user taps the field.
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                return Unit.INSTANCE;
            case 1:
                SubscriptionFragment owner = this.fragment;
                Podcast menuPodcast = this.podcast;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(menuPodcast, "$podcast");
                String name = menuPodcast.title;
                // A blank title falls back to the feed URL for the message text.
                if (StringsKt.isBlank(name)) {
                    displayTitle = menuPodcast.feedUrl;
                } else {
                    displayTitle = name;
                }
                LinkedHashSet supportedExtensions = DownloadManager.supportedExtensions;
                String feedUrl = menuPodcast.feedUrl;
                String podcastTitle = menuPodcast.title;
                int completedCount;
                int pendingCount;
                // Downloads match by feed URL, or by podcast title when either URL is blank.
                synchronized (DownloadManager.lock) {
                    // The tasks are read while holding DownloadManager.lock, so both counts come
                    // from one consistent snapshot.
                    Iterable tasks = DownloadManager.tasks.values();
                    Intrinsics.checkNotNullExpressionValue(tasks, "<get-values>(...)");
                    completedCount = 0;
                    pendingCount = 0;
                    for (DownloadTask downloadTask : (Iterable<DownloadTask>) tasks) {
                        LinkedHashSet extensions = DownloadManager.supportedExtensions;
                        Intrinsics.checkNotNull(downloadTask);
                        String taskFeedUrl = downloadTask.feedUrl;
                        // When both feed URLs are non-blank they must be equal. Otherwise the
                        // titles must be equal. For example, a task with a blank feed URL is
                        // matched by podcast title.
                        if (!StringsKt.isBlank(taskFeedUrl) && !StringsKt.isBlank(feedUrl) ? taskFeedUrl.equals(feedUrl) : downloadTask.podcastTitle.equals(podcastTitle)) {
                            if (downloadTask.status == DownloadStatus.COMPLETED) {
                                completedCount++;
                                continue;
                            }
                            // Any matching task whose status is not COMPLETED counts as pending,
                            // whatever its other status.
                            pendingCount++;
                        }
                    }
                }
                // For example, 2 completed and 1 pending selects the message that shows both
                // counts. With 0 of each, the message names only the podcast.
                if (completedCount > 0 && pendingCount > 0) {
                    displayTitle = owner.getString(R.string.clear_downloads_message_all, displayTitle, Integer.valueOf(completedCount), Integer.valueOf(pendingCount));
                } else if (completedCount > 0) {
                    displayTitle = owner.getString(R.string.clear_downloads_message_completed, displayTitle, Integer.valueOf(completedCount));
                } else if (pendingCount > 0) {
                    displayTitle = owner.getString(R.string.clear_downloads_message_incomplete, displayTitle, Integer.valueOf(pendingCount));
                } else {
                    displayTitle = owner.getString(R.string.clear_downloads_message_none, displayTitle);
                }
                Intrinsics.checkNotNull(displayTitle);
                Context context = owner.requireContext();
                String title = owner.getString(R.string.clear_downloads_title);
                String confirmText = owner.getString(R.string.dialog_delete_confirm);
                Intrinsics.checkNotNullExpressionValue(confirmText, "getString(...)");
                String cancelText = owner.getString(R.string.clear_downloads_cancel);
                Intrinsics.checkNotNullExpressionValue(cancelText, "getString(...)");
                // The confirm callback is a new kind 2 action for the same fragment and podcast,
                // so the removal runs only after the user confirms.
                DialogBuilder.createConfirm(context, title, displayTitle, confirmText, cancelText, new PodcastMenuAction(owner, menuPodcast, 2)).show();
                return Unit.INSTANCE;
            default:
                SubscriptionFragment parent = this.fragment;
                Intrinsics.checkNotNullParameter(parent, "this$0");
                Podcast removedPodcast = this.podcast;
                Intrinsics.checkNotNullParameter(removedPodcast, "$podcast");
                Executor executor = parent.executor;
                // With no executor, the confirmation does nothing.
                if (executor != null) {
                    Context applicationContext = parent.requireContext().getApplicationContext();
                    executor.execute(new PodcastLoadTask(applicationContext, removedPodcast, parent));
                }
                return Unit.INSTANCE;
        }
    }
}
