package catalogue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the recommendations catalogue server that AppUtils.fetchRecommendedPodcasts asks
 * (https://assets.example/samplecast/recommended.json), which cannot be had here.
 *
 * It answers HTTPS GETs from the files of the data directory it is given, path for path: the
 * catalogue (samplecast/recommended.json, the JSON that AppUtils.parseCategories reads) and the
 * feeds it lists on this host are whatever files are there; a missing file answers 404.
 *
 * The app keeps its fixed URL: the stand-in is reached as an HTTP proxy that tunnels every CONNECT
 * to its TLS port, so a JVM points the catalogue host at it with https.proxyHost=127.0.0.1 and
 * https.proxyPort=<the port it prints>. Its key and certificate (subjectAltName assets.example) are
 * made once with the JDK's keytool, in the key store file that catalogue.keystore names
 * (target/catalogue-tls/server.p12 by default), and kept there; trust() makes that file the JVM's
 * default trust store (javax.net.ssl.trustStore), which has to happen before the app builds its
 * HTTP client (see TrustSetup). It runs in a JVM of its own (start()), away from the security
 * providers a test JVM installs (Robolectric's Conscrypt breaks the JDK's TLS server).
 *
 * By hand, from the checkout after mvn test-compile: java -cp target/test-classes catalogue.CatalogueServer DATA_DIR
 * It runs until stopped and prints its port, then the settings that point a JVM at it and trust it.
 */
public final class CatalogueServer {
    static final String HOST = "assets.example";
    static final String KEYSTORE = "catalogue.keystore";
    static final String PASSWORD = "catalogue";

    private final HttpsServer https;
    private final ServerSocket proxy;

    /** The stand-in running in its own JVM; close() stops it. */
    public static final class Running implements AutoCloseable {
        public final int proxyPort;
        private final Process process;

        Running(Process process) throws IOException {
            this.process = process;
            String port = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (port == null) {
                throw new IOException("stand-in did not start");
            }
            this.proxyPort = Integer.parseInt(port.trim());
        }

        @Override
        public void close() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }

    /** Starts the stand-in on DATA_DIR in a JVM of its own, with this JVM's key (trust()); it ends with this JVM. */
    public static Running start(File dataDir) throws Exception {
        trust();
        return new Running(new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-D" + KEYSTORE + "=" + System.getProperty(KEYSTORE), "-Dcatalogue.parent=" + ProcessHandle.current().pid(),
                "-cp", System.getProperty("java.class.path"),
                CatalogueServer.class.getName(), dataDir.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start());
    }

    CatalogueServer(File dataDir) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(load(trust()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            File file = new File(dataDir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // Only the JVM's end closes the proxy socket.
            }
        });
    }

    /** Reads the CONNECT request up to its blank line, answers 200, then copies both ways. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(in, server));
            copy(server.getInputStream(), c);
        } catch (Exception ended) {
            // Either side hung up.
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ended) {
            // Either side hung up.
        }
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "catalogue-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Makes the stand-in's key and certificate in the file catalogue.keystore names unless it is
     * there already, and sets that file as the JVM's default trust store. The state lives in system
     * properties, so every class loader sees it.
     */
    public static synchronized File trust() throws Exception {
        File keyFile = new File(System.getProperty(KEYSTORE, "target/catalogue-tls/server.p12")).getAbsoluteFile();
        if (!keyFile.isFile()) {
            keyFile.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", keyFile.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-keypass", PASSWORD, "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", keyFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty(KEYSTORE, keyFile.getPath());
        return keyFile;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    /**
     * Serves DATA_DIR and prints the proxy port, then the settings a JVM needs to use it; runs until
     * stopped, or until the JVM that start()ed it ends.
     */
    public static void main(String[] args) throws Exception {
        CatalogueServer server = new CatalogueServer(new File(args[0]));
        int port = server.proxy.getLocalPort();
        System.out.println(port);
        System.out.println("-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port + " -D" + KEYSTORE + "=" + System.getProperty(KEYSTORE));
        System.out.flush();
        String parent = System.getProperty("catalogue.parent");
        if (parent == null) {
            Thread.currentThread().join();
        }
        ProcessHandle.of(Long.parseLong(parent)).ifPresent(process -> process.onExit().join());
        System.exit(0);
    }
}
