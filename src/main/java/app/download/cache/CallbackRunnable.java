/*
 * Runnable that, when run, invokes its no-argument callback, or does nothing if the callback is
 * null.
 */
package app.download.cache;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final Function0 callback;

    public CallbackRunnable(Function0 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The 0 branch and the default branch run the same null check and call, so mode does not
        // change what run does.
        switch (this.mode) {
            case 0:
                if (this.callback != null) {
                    this.callback.invoke();
                    break;
                }
                break;
            default:
                if (this.callback != null) {
                    this.callback.invoke();
                    break;
                }
                break;
        }
    }
}
