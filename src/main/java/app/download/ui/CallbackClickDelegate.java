/*
 * Adapts a Kotlin zero-argument function to an Android click listener: a click invokes the stored
 * callback and ignores the clicked view.
 */
package app.download.ui;

import android.view.View;

public final class CallbackClickDelegate implements View.OnClickListener {

    public final int selector;
    public final kotlin.jvm.functions.Function0 callback;

    public CallbackClickDelegate(kotlin.jvm.functions.Function0 callback, int selector) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        // Both branches make the same call, so the selector does not change what a click does.
        switch (this.selector) {
            case 0:
                this.callback.invoke();
                return;
            default:
                this.callback.invoke();
                return;
        }
    }
}
