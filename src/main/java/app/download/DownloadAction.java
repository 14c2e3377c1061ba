package app.download;

import app.episodes.TimelineItem;
import app.player.ui.DeferredAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 whose value depends on kind. 1 is the "delete" entry of the download task menu. 2
 * takes a TimelineItem and starts the download of its episode.
 */
public final class DownloadAction implements Function0 {
    public final int kind;
    public final Object obj;

    public DownloadAction(int kind, Object obj) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // The task menu's delete entry: obj is the menu's DownloadTask.
                app.download.DownloadManager.cancel(((app.download.DownloadTask) this.obj).id);
                break;
            case 2:
                TimelineItem item = (TimelineItem) this.obj;
                new DeferredAction(item.podcast, 3, item.episode).invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
