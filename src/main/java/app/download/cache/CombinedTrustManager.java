/*
 * X.509 trust manager that chains two others. Client certificates are judged by the primary alone.
 * A server chain passes if the primary accepts it, or if the fallback accepts it after the primary
 * rejects it. The accepted issuers are both managers' sets joined into one array.
 */
package app.download.cache;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

public final class CombinedTrustManager implements X509TrustManager {
    public final X509TrustManager primary;
    public final X509TrustManager fallback;

    public CombinedTrustManager(X509TrustManager primary, X509TrustManager fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(authType, "authType");
        this.primary.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(authType, "authType");

        try {
            this.primary.checkServerTrusted(chain, authType);
        }
        catch (CertificateException e) {
            // Only a CertificateException from the primary triggers the fallback, and the
            // fallback's own CertificateException escapes, so a chain fails only when both reject
            // it. Any other exception from the primary propagates without trying the fallback.
            this.fallback.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] primaryIssuers = this.primary.getAcceptedIssuers();
        Intrinsics.checkNotNullExpressionValue(primaryIssuers, "getAcceptedIssuers(...)");
        X509Certificate[] fallbackIssuers = this.fallback.getAcceptedIssuers();
        Intrinsics.checkNotNullExpressionValue(fallbackIssuers, "getAcceptedIssuers(...)");
        int primaryLength = primaryIssuers.length;
        int fallbackLength = fallbackIssuers.length;
        // Copies the primary issuers into an array long enough for both, then places the fallback
        // issuers after them. With 3 and 2 issuers the result has 5, with the fallback ones at
        // indexes 3 and 4. The copy keeps the X509Certificate[] runtime type, so the cast below
        // succeeds.
        Object[] combined = Arrays.copyOf(primaryIssuers, primaryLength + fallbackLength);
        System.arraycopy(fallbackIssuers, 0, combined, primaryLength, fallbackLength);
        Intrinsics.checkNotNull(combined);
        return (X509Certificate[]) combined;
    }
}
