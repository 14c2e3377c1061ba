/*
 * Shared cancellation flag and in-flight OkHttp call for one running download.
 */
package app.download;

import okhttp3.Call;

public final class CancelHandle {
    public volatile boolean cancelled;
    public Call call;
}
