/*
 * Packs refresh progress into an immutable RefreshState and posts it, wrapped in UiTask(3, ...),
 * to the main looper, so the work runs later on the main thread; publish itself does not write
 * state or touch listeners.
 */
package app.podcast;

import app.image.UiTask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 刷新进度发布：新的进度快照投递到主线程处理。
 */
public abstract class ProgressNotifier {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    public static volatile RefreshState state = new RefreshState(0, 0, "", false);

    public static void publish(final int done, final int total, final String inFlightNames,
                               boolean running) {
        final RefreshState refreshState = new RefreshState(done, total, inFlightNames, running);
        mainHandler.post(new UiTask(3, refreshState));
    }
}
