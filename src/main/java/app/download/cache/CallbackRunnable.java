package app.download.cache;

import app.util.Supplier;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final Supplier callback;

    public CallbackRunnable(Supplier supplier, int mode) {
        this.mode = mode;
        this.callback = supplier;
    }

    @Override
    public final void run() {
        // Both branches do the same thing, so mode never changes the outcome. A null callback
        // makes run a no-op.
        switch (this.mode) {
            case 0:
                Supplier supplier = this.callback;
                if (supplier != null) {
                    supplier.call();
                    break;
                }
                break;
            default:
                Supplier supplier2 = this.callback;
                if (supplier2 != null) {
                    supplier2.call();
                    break;
                }
                break;
        }
    }
}
