/*
 * A no-argument Kotlin callback that opens the downloads screen's remove dialog for one download
 * task and returns Unit, so the removal prompt can be handed to any menu or listener that expects
 * a Function0.
 */
package app.download.ui;

import app.download.DownloadTask;

public final class RemoveTaskAction implements kotlin.jvm.functions.Function0 {
    public final DownloadsFragment screen;
    /**
     * Passed to showRemoveDialog together with screen on every call, and held for the object's
     * lifetime, so each invoke prompts about the same task.
     */
    public final DownloadTask task;
    public final int selector;

    public RemoveTaskAction(DownloadsFragment screen, DownloadTask task, int selector) {
        this.selector = selector;
        this.screen = screen;
        this.task = task;
    }

    @Override
    public final Object invoke() {
        // Every selector shows the same remove dialog for this task on this screen, then returns
        // the shared value.
        switch (this.selector) {
            case 0:
                DownloadsFragment.showRemoveDialog(this.screen, this.task);
                return kotlin.Unit.INSTANCE;
            case 1:
                DownloadsFragment.showRemoveDialog(this.screen, this.task);
                return kotlin.Unit.INSTANCE;
            default:
                DownloadsFragment.showRemoveDialog(this.screen, this.task);
                return kotlin.Unit.INSTANCE;
        }
    }
}
