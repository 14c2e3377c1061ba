/*
 * Builds and shows an options dialog for one entry of the download queue. It fills three parallel
 * lists of labels, icons and actions. These hold optional previous and next moves, depending on
 * the entry's position, and always an edit action. The lists go to
 * DialogBuilder.createOptionsDialog together with a ResultHandler that wraps the actions and the
 * RenderAction.
 */
package app.player.ui;

import android.content.Context;
import android.view.View;

import com.github.torletra.R;
import app.dialog.DialogBuilder;
import app.download.DownloadTask;
import app.download.ui.ActionTask;
import app.playback.ResultHandler;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OptionsMenuListener implements View.OnClickListener {
    public final Context context;
    public final DownloadTask downloadTask;
    /**
     * Zero-based position of the entry in a queue of queueSize entries.
     */
    public final int currentIndex;
    public final int queueSize;
    public final RenderAction renderAction;

    public OptionsMenuListener(Context context, DownloadTask downloadTask, int index, int queueSize, RenderAction renderAction) {
        this.context = context;
        this.downloadTask = downloadTask;
        this.currentIndex = index;
        this.queueSize = queueSize;
        this.renderAction = renderAction;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        DownloadTask downloadTask = this.downloadTask;
        RenderAction renderAction = this.renderAction;
        // Labels, icons and actions are appended together in the same order, so index i of each
        // list describes the same menu entry.
        ArrayList actions = new ArrayList();
        ArrayList labels = new ArrayList();
        ArrayList icons = new ArrayList();
        int index = this.currentIndex;
        // Previous is offered only when the entry is not first, and next only when it is not last.
        // For example, with queueSize 3, index 0 gets next and edit, and index 2 gets previous
        // and edit.
        if (index > 0) {
            String prevLabel = context.getString(R.string.player_chapter_prev);
            Intrinsics.checkNotNullExpressionValue(prevLabel, "getString(...)");
            labels.add(prevLabel);
            icons.add(Integer.valueOf(R.drawable.ic_arrow_back));
            // Direction 0 of QueueMoveAction moves the entry from index to index - 1.
            actions.add(new QueueMoveAction(index, 0));
        }
        if (index < this.queueSize - 1) {
            String nextLabel = context.getString(R.string.player_chapter_next);
            Intrinsics.checkNotNullExpressionValue(nextLabel, "getString(...)");
            labels.add(nextLabel);
            icons.add(Integer.valueOf(R.drawable.ic_arrow_forward));
            // Direction 1 moves the entry from index to index + 1.
            actions.add(new QueueMoveAction(index, 1));
        }
        String editLabel = context.getString(R.string.podcast_menu_edit);
        Intrinsics.checkNotNullExpressionValue(editLabel, "getString(...)");
        labels.add(editLabel);
        icons.add(Integer.valueOf(R.drawable.ic_edit));
        // The edit entry is always added last, so with a queueSize of 1 it is the only choice.
        actions.add(new ActionTask(downloadTask, 6));
        String title = downloadTask.episodeTitle;
        // If the episode title is blank, a generic options title is used.
        if (StringsKt.isBlank(title)) {
            title = context.getString(R.string.dialog_title_options);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        // The ResultHandler receives the same actions list, in mode 3, along with renderAction for
        // redrawing.
        DialogBuilder.createOptionsDialog(context, title, labels, icons, new ResultHandler(actions, 3, renderAction)).show();
    }
}
