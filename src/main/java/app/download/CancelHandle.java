package app.download;

import app.net.RealCall;

public final class CancelHandle {
    /**
     * volatile lets worker threads see a cancel without taking the lock.
     */
    public volatile boolean cancelled;
    public RealCall job;
}
