/*
 * Long-click listener that opens the task menu for one download task, taking the menu's Context
 * either from a DownloadsFragment or from the target itself.
 */
package app.download.ui;

import android.content.Context;
import android.view.View;

import app.download.DownloadTask;
import app.feed.AppUtils;

public final class TaskLongClickListener implements View.OnLongClickListener {
    // A DownloadsFragment for action 0, otherwise a Context
    public final Object target;
    public final DownloadTask task;
    /**
     * With 0 the target is cast to DownloadsFragment; any other value casts it straight to
     * Context.
     */
    public final int action;

    public TaskLongClickListener(Object target, DownloadTask task, int action) {
        this.action = action;
        this.target = target;
        this.task = task;
    }

    @Override
    public final boolean onLongClick(View it) {
        switch (this.action) {
            case 0:
                DownloadsFragment fragment=(DownloadsFragment)this.target;
                // requireContext throws IllegalStateException when the fragment is not attached to
                // a context.
                AppUtils.showTaskMenu(fragment.requireContext(), this.task);
                // Returning true consumes the long press, so no plain click is delivered after it.
                return true;
            default:
                AppUtils.showTaskMenu((Context)this.target, this.task);
                return true;
        }
    }
}
