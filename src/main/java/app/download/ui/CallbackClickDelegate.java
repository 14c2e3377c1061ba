package app.download.ui;

import android.view.View;

public final class CallbackClickDelegate implements View.OnClickListener {

    public final int selector;
    public final w0.a_2 callback;

    public CallbackClickDelegate(w0.a_2 callback, int selector) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        // Each click runs the callback once, whatever the selector; the callback's return value is
        // discarded.
        switch (this.selector) {
            case 0:
                this.callback.a();
                return;
            default:
                this.callback.a();
                return;
        }
    }
}
