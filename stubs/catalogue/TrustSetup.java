package catalogue;

import org.junit.runner.notification.RunListener;

/**
 * Test-run listener (named in the Surefire configuration): makes the catalogue stand-in's
 * certificate the JVM's default trust store before any test builds the app's HTTP client, which
 * reads the trust store once.
 */
public final class TrustSetup extends RunListener {
    public TrustSetup() throws Exception {
        CatalogueServer.trust();
    }
}
