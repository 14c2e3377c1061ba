package app.player.ui;

import android.content.Context;

import com.github.torletra.R;
import app.dialog.DialogBuilder;
import app.download.DownloadTask;
import app.podcast.PlayQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An entry of a finished download's task menu. 0 removes it from the queue, 1 plays it next (queued
 * and moved to the front), 2 adds it to the end of the queue.
 */
public final class ActionMenuListener implements Function0 {
    public final DownloadTask task;
    public final Context context;
    public final int kind;

    public ActionMenuListener(DownloadTask task, Context context, int kind) {
        this.task = task;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        String id = this.task.id;
        switch (this.kind) {
            case 0:
                PlayQueue.remove(id);
                DialogBuilder.createMessageDialog(this.context, null, this.context.getString(R.string.main_removed_queue), 2600L).show();
                break;
            case 1:
                PlayQueue.enqueue(id);
                PlayQueue.move(PlayQueue.snapshot().indexOf(id), 0);
                DialogBuilder.createMessageDialog(this.context, null, this.context.getString(R.string.main_moved_next), 2600L).show();
                break;
            default:
                if (PlayQueue.enqueue(id)) {
                    DialogBuilder.createMessageDialog(this.context, null, this.context.getString(R.string.favorites_added), 2600L).show();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
