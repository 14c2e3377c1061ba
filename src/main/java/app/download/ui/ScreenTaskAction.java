package app.download.ui;

import app.download.DownloadTask;

public final class ScreenTaskAction implements w0.a_2 {
    public final DownloadsFragment screen;
    public final DownloadTask task;
    public final int selector;

    public ScreenTaskAction(DownloadsFragment screen, DownloadTask task, int selector) {
        this.selector = selector;
        this.screen = screen;
        this.task = task;
    }

    @Override
    public final Object a() {
        // Every selector shows the same remove dialog for this task on this screen, then returns
        // the shared value.
        switch (this.selector) {
            case 0:
                DownloadsFragment.showRemoveDialog(this.screen, this.task);
                return o0.e_2.a;
            case 1:
                DownloadsFragment.showRemoveDialog(this.screen, this.task);
                return o0.e_2.a;
            default:
                DownloadsFragment.showRemoveDialog(this.screen, this.task);
                return o0.e_2.a;
        }
    }
}
