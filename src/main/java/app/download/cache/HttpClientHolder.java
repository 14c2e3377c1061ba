package app.download.cache;

import android.content.Context;

import app.net.HttpClient;
import app.util.Lazy;

public abstract class HttpClientHolder {
    public static final Lazy client;
    public static final Lazy shortTimeoutClient;
    /**
     * Read when the shared client is built. If it is still null then, that client gets no extra
     * roots.
     */
    public static volatile Context appContext;

    static {
        HttpClientSupplier supplier1 = new HttpClientSupplier(0);
        client = new Lazy(supplier1);
        HttpClientSupplier supplier2 = new HttpClientSupplier(1);
        shortTimeoutClient = new Lazy(supplier2);
    }

    public static final HttpClient getClient() {
        return (HttpClient) client.get();
    }
}
