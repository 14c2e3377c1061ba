package catalogue;

import org.junit.runner.notification.RunListener;

/**
 * Test-run listener (named in the Surefire configuration): makes the catalogue stand-in's key
 * store the JVM's default trust store before any test builds the app's HTTP client, which reads
 * the trust store once. It takes the key store that catalogue.keystore names (as the stand-in
 * prints it), else the build's target/catalogue-tls/server.p12, made by the first JVM that needs it.
 */
public final class TrustSetup extends RunListener {
    public TrustSetup() throws Exception {
        CatalogueServer.trust();
    }
}
