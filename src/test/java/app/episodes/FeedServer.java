package app.episodes;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test helper: an HTTP server on 127.0.0.1 that answers each path with the text served there, 500
 * for a path marked failing and 404 for any other.
 */
public final class FeedServer implements AutoCloseable {
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            int status = body == null ? 404 : body.equals("FAIL") ? 500 : 200;
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head && status == 200) {
                    out.write(bytes);
                }
            }
        });
        server.setExecutor(threads);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, String body) {
        bodies.put(path, body);
    }

    public void fail(String path) {
        bodies.put(path, "FAIL");
    }

    /** An RSS feed TITLE whose items are EPISODES, newest first, one day apart from 2024-01-10. */
    public String rss(String title, String... episodes) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < episodes.length; i++) {
            items.append("<item><title>").append(episodes[i]).append("</title><guid>").append(title).append('-')
                    .append(episodes[i]).append("</guid><pubDate>").append(String.format("2024-01-%02dT08:00:00+00:00", 10 - i))
                    .append("</pubDate><description>").append(episodes[i])
                    .append(" 的简介</description><enclosure url=\"").append(url("/audio/" + title + "-" + i + ".mp3"))
                    .append("\" length=\"1000\" type=\"audio/mpeg\"/></item>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>" + title
                + "</title><itunes:author>主播</itunes:author><description>" + title + " 的介绍</description>"
                + items + "</channel></rss>";
    }

    @Override
    public void close() {
        server.stop(0);
        threads.shutdownNow();
    }
}
