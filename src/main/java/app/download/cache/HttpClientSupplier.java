/*
 * One Function0 class serving three jobs chosen by kind. Kind 0 builds the shared HTTP client,
 * kind 1 derives the call-timeout client from it, and any other kind clears the play queue.
 * HttpClientHolder wraps kinds 0 and 1 in lazy values, so each client is built once; kind 1 calls
 * getClient, which builds the shared client first if needed. Every throwable from a branch is
 * rethrown as is through sneakyThrow, checked ones included.
 */
package app.download.cache;

import android.content.Context;

import com.github.torletra.R;
import kotlin.io.CloseableKt;
import okhttp3.OkHttpClient;
import app.podcast.PlayQueue;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class HttpClientSupplier implements Function0 {
    public final int kind;

    public HttpClientSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            X509TrustManager extraTm;

            switch (kind) {
                case 0:
                    // Client that trusts the system roots plus the bundled extra roots.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    TimeUnit unit = TimeUnit.SECONDS;
                    Intrinsics.checkNotNullParameter(unit, "unit");
                    // Allows 8 seconds to connect and 10 seconds between reads; no call timeout is
                    // set on this client.
                    builder.connectTimeout(8L, unit);
                    builder.readTimeout(10L, unit);

                    Context context = HttpClientHolder.appContext;
                    // Without an application context, or without a system X509 trust manager, the
                    // client keeps OkHttp's default TLS setup.
                    if (context != null) {
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // A null KeyStore initialises the factory with the platform's default
                        // trusted roots.
                        tmf.init((KeyStore) null);
                        TrustManager[] trustManagers = tmf.getTrustManagers();
                        Intrinsics.checkNotNullExpressionValue(trustManagers, "getTrustManagers(...)");
                        ArrayList systemX509Managers = new ArrayList();
                        for (TrustManager tm : trustManagers) {
                            if (tm instanceof X509TrustManager) {
                                systemX509Managers.add(tm);
                            }
                        }
                        // The first X509 manager found is used and any others are ignored.
                        X509TrustManager systemTrustManager = (X509TrustManager) (systemX509Managers.isEmpty() ? null : systemX509Managers.get(0));
                        if (systemTrustManager != null) {
                            try {
                                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                                // The keystore starts empty and receives only the bundled
                                // certificates, so the second trust manager trusts those roots and
                                // nothing else.
                                keyStore.load(null);
                                InputStream certStream = context.getResources().openRawResource(R.raw.google_cloudflare_chain);
                                int index = 0;
                                try {
                                    Iterator<? extends Certificate> it = CertificateFactory.getInstance("X.509").generateCertificates(certStream).iterator();
                                    while (it.hasNext()) {
                                        Certificate cert = it.next();
                                        // Each certificate from the raw resource gets its own
                                        // alias (extra_root_0, extra_root_1 and so on), because
                                        // setCertificateEntry with a repeated alias would replace
                                        // the earlier entry.
                                        String alias = "extra_root_" + index;
                                        keyStore.setCertificateEntry(alias, cert);
                                        index++;
                                    }
                                } catch (Throwable readFailure) {
                                    // The stream is closed whether reading succeeds or fails; on
                                    // failure the error then reaches the catch below.
                                    CloseableKt.closeFinally(certStream, readFailure);
                                    throw readFailure;
                                }
                                CloseableKt.closeFinally(certStream, null);
                                // A resource with no certificates yields no extra manager, which
                                // leaves the default TLS setup in place.
                                if (index == 0) {
                                    extraTm = null;
                                }
                                else {
                                    tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                                    tmf.init(keyStore);
                                    TrustManager[] extraManagers = tmf.getTrustManagers();
                                    Intrinsics.checkNotNullExpressionValue(extraManagers, "getTrustManagers(...)");
                                    ArrayList extraX509Managers = new ArrayList();
                                    for (int i = 0; i < extraManagers.length; i++) {
                                        if (extraManagers[i] instanceof X509TrustManager) {
                                            extraX509Managers.add(extraManagers[i]);
                                        }
                                    }
                                    extraTm = (X509TrustManager) (extraX509Managers.isEmpty() ? null : extraX509Managers.get(0));
                                }
                            } catch (Throwable failure) {
                                // Any failure loading or parsing the bundled roots is swallowed,
                                // so the client falls back to system trust alone instead of
                                // failing to build.
                                extraTm = null;
                            }
                            if (extraTm != null) {
                                CombinedTrustManager combinedTm = new CombinedTrustManager(systemTrustManager, extraTm);
                                SSLContext sslContext = SSLContext.getInstance("TLS");
                                // The combined manager checks the system roots first and turns to
                                // the bundled roots only when those reject a server chain. The
                                // same manager is passed to the builder alongside the socket
                                // factory, as the builder's two-argument form takes both.
                                sslContext.init(null, new CombinedTrustManager[]{combinedTm}, new SecureRandom());
                                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                                Intrinsics.checkNotNullExpressionValue(sslSocketFactory, "getSocketFactory(...)");
                                builder.sslSocketFactory(sslSocketFactory, combinedTm);
                            }
                        }
                    }
                    return builder.build();
                case 1:
                    // Copy of the shared client with a 10 second call timeout.
                    OkHttpClient baseClient = HttpClientHolder.getClient();

                    // newBuilder starts from the shared client's settings, including its TLS setup
                    // and timeouts, and OkHttp shares the connection pool and dispatcher with the
                    // copy.
                    OkHttpClient.Builder shortTimeoutBuilder = baseClient.newBuilder();

                    TimeUnit callUnit = TimeUnit.SECONDS;
                    Intrinsics.checkNotNullParameter(callUnit, "unit");
                    // callTimeout caps a whole call at 10 seconds, from connecting through reading
                    // the body, on top of the per-step timeouts inherited from the base client.
                    shortTimeoutBuilder.callTimeout(10L, callUnit);

                    return shortTimeoutBuilder.build();
                default:
                    // Clears the play queue and notifies listeners if it changed.
                    Object lock = PlayQueue.lock;
                    boolean notify = false;
                    // The queue is cleared and saved under its lock, and save runs only when there
                    // was something to clear.
                    synchronized (lock) {
                        if (!PlayQueue.ids.isEmpty()) {
                            PlayQueue.ids.clear();
                            PlayQueue.save();
                            notify = true;
                        }
                    }
                    // Listeners are notified after the lock is released, and only when the queue
                    // actually changed.
                    if (notify) {
                        PlayQueue.notifyListeners();
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // invoke cannot declare checked exceptions such as keystore or TLS errors, so they are
            // rethrown unchecked rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
