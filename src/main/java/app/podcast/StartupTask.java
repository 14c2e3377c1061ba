/*
 * Runnable that performs one start-up load, chosen by its task number, using the application
 * object as the Context.
 */
package app.podcast;

import android.content.Context;

import com.github.torletra.TorletraApp;

import app.playback.PlaybackController;

/** 应用启动时在后台执行的初始化任务，按任务编号分派。 */
public final class StartupTask implements Runnable {
    public final int task;
    public final TorletraApp app;

    public StartupTask(TorletraApp app, int task) {
        this.task = task;
        this.app = app;
    }

    @Override
    public final void run() {
        Context context = this.app;
        // 0 loads episode states, 1 the play queue and 2 the subscriptions; any other value,
        // negatives included, sets up playback with the application context.
        switch (this.task) {
            case 0:
                EpisodeStateStore.instance.load(context);
                return;
            case 1:
                PlayQueue.load(context);
                return;
            case 2:
                SubscriptionStore.INSTANCE.loadSubscriptions(context);
                return;
            default: {
                Context applicationContext = context.getApplicationContext();
                PlaybackController.init(applicationContext);
                return;
            }
        }
    }
}
