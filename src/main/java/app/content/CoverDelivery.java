package app.content;

import kotlin.jvm.functions.Function1;

/** Posted result of a cover load: kind 8 hands the bitmap (or null) to the waiting callback. */
public final class CoverDelivery implements Runnable {
    public final Function1 callback;
    public final int kind;
    public final Object value;

    public CoverDelivery(Function1 callback, int kind, Object value) {
        this.callback = callback;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                this.callback.invoke(this.value);
                break;
        }
    }
}
