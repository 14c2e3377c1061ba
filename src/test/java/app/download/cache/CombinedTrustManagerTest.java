/*
 * Checks how CombinedTrustManager orders its two trust managers, using a stub that records each
 * call and either accepts or throws. For server chains the primary is asked first, and the
 * fallback is asked only after the primary rejects. When both reject, a CertificateException still
 * reaches the caller. Client chains are checked by the primary alone, so a fallback that would
 * accept is never consulted.
 */
package app.download.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class CombinedTrustManagerTest {

    /**
     * Stub whose trusts flag picks accepting or throwing; calls gets "client" or "server" on each
     * check, so the tests can count how often each manager was asked.
     */
    private static final class Manager implements X509TrustManager {
        final boolean trusts;
        final List<String> calls = new ArrayList<>();
        Manager(boolean trusts) { this.trusts = trusts; }
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            calls.add("client");
            if (!trusts) throw new CertificateException("client");
        }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            calls.add("server");
            if (!trusts) throw new CertificateException("server");
        }
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }

    @Test
    public void serverChainFallsBackOnlyWhenPrimaryRejects() throws Exception {
        Manager primary = new Manager(false);
        Manager fallback = new Manager(true);
        new CombinedTrustManager(primary, fallback).checkServerTrusted(new X509Certificate[0], "RSA");
        // The primary rejects, so the accepting fallback is asked exactly once and the check
        // passes.
        assertEquals(1, fallback.calls.size());

        Manager trusting = new Manager(true);
        Manager unused = new Manager(true);
        new CombinedTrustManager(trusting, unused).checkServerTrusted(new X509Certificate[0], "RSA");
        // An accepting primary ends the check, so the second manager records no calls at all.
        assertEquals(0, unused.calls.size());

        try {
            new CombinedTrustManager(new Manager(false), new Manager(false)).checkServerTrusted(new X509Certificate[0], "RSA");
            fail("both rejected");
        } catch (CertificateException e) {
            assertEquals("server", e.getMessage());
        }
    }

    @Test
    public void clientChainIsCheckedByPrimaryAlone() {
        Manager fallback = new Manager(true);
        try {
            new CombinedTrustManager(new Manager(false), fallback).checkClientTrusted(new X509Certificate[0], "RSA");
            fail("primary rejects");
        } catch (CertificateException e) {
            // The fallback would accept, yet it records no calls: a rejection by the primary on a
            // client chain is final.
            assertSame(0, fallback.calls.size());
        }
    }
}
