/*
 * Holds two lazily built HTTP clients: a shared one, and a variant derived from it that adds an
 * overall call timeout.
 */
package app.download.cache;

import android.content.Context;

import okhttp3.OkHttpClient;
import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class HttpClientHolder {
    public static final Lazy client;
    public static final Lazy shortTimeoutClient;
    /**
     * Must be set before the first getClient call for the bundled extra roots to be trusted,
     * because the lazy client is built once and then kept.
     */
    public static volatile Context appContext;

    static {
        HttpClientSupplier clientSupplier = new HttpClientSupplier(0);
        client = LazyKt.lazy(clientSupplier);
        HttpClientSupplier shortTimeoutSupplier = new HttpClientSupplier(1);
        shortTimeoutClient = LazyKt.lazy(shortTimeoutSupplier);
    }

    public static final OkHttpClient getClient() {
        return (OkHttpClient) client.getValue();
    }
}
