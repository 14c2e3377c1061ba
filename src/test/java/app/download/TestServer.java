package app.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.download.cache.DownloadCache;
import app.podcast.Episode;
import app.podcast.Podcast;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import kotlin.collections.CollectionsKt;

/**
 * Audio and cover files served on 127.0.0.1: /ok/ whole, /slow/ half then held until the gate
 * opens, /fail/ a 500, /img/ a PNG. Ranges "bytes=N-" get a 206.
 */
final class TestServer {
    static final byte[] AUDIO = new byte[256 * 1024];
    static final int HALF = AUDIO.length / 2;

    static {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) (i * 31 + i / 7);
        }
    }

    final HttpServer server;
    final String base;
    final CountDownLatch gate = new CountDownLatch(1);
    final AtomicInteger running = new AtomicInteger();
    final AtomicInteger maxRunning = new AtomicInteger();
    final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    TestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets the downloads of earlier tests (their statics outlive the app) and restores anew. */
    static void resetDownloads(Context context) {
        waitFor(() -> DownloadManager.restored);
        synchronized (DownloadManager.lock) {
            DownloadManager.tasks.clear();
            DownloadManager.activeCalls.clear();
            DownloadManager.restored = false;
            DownloadManager.warmedUp = false;
            DownloadManager.storageDir = null;
        }
        DownloadManager.init(context);
        waitFor(() -> DownloadManager.restored);
        synchronized (DownloadCache.lock) {
            DownloadCache.saveScheduled = false;
            DownloadCache.sizesLoaded = false;
            DownloadCache.inFlight.clear();
        }
    }

    void stop() {
        gate.countDown();
        for (Object id : new ArrayList<>(DownloadManager.tasks.keySet())) {
            DownloadManager.cancel((String) id);
        }
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        int now = running.incrementAndGet();
        maxRunning.accumulateAndGet(now, Math::max);
        try {
            if (path.startsWith("/fail/")) {
                ex.sendResponseHeaders(500, -1);
                return;
            }
            if (path.startsWith("/img/")) {
                BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.sendResponseHeaders(200, png.size());
                ex.getResponseBody().write(png.toByteArray());
                return;
            }
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().add("Content-Length", String.valueOf(AUDIO.length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            boolean slow = path.startsWith("/slow/");
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                from = Integer.parseInt(range.replaceAll("\\D", ""));
            }
            ex.sendResponseHeaders(from > 0 ? 206 : 200, AUDIO.length - from);
            OutputStream out = ex.getResponseBody();
            int split = slow && from < HALF ? HALF : from;
            out.write(AUDIO, from, split - from);
            out.flush();
            if (slow) {
                gate.await(20, TimeUnit.SECONDS);
            }
            out.write(AUDIO, split, AUDIO.length - split);
        } catch (Exception ignored) {
            // The client went away (pause or cancel).
        } finally {
            running.decrementAndGet();
            ex.close();
        }
    }

    static Podcast podcast(String feedUrl, String title, String imageUrl, List<Episode> episodes) {
        return new Podcast(feedUrl, title, "", "", imageUrl, "", episodes);
    }

    Episode episode(String path, String imageUrl) {
        String url = base + path;
        return new Episode(url, "单集" + path.substring(path.lastIndexOf('/') + 1), "", 0L, 0, url, "", "", "", "",
                CollectionsKt.emptyList(), 0L, imageUrl);
    }

    /** Enqueues path's audio for podcast (feed URL "http://feed/" + podcastTitle); returns the id. */
    String enqueue(String path, String podcastTitle) {
        Episode episode = episode(path, "");
        DownloadManager.enqueue(podcast("http://feed/" + podcastTitle, podcastTitle, base + "/img/" + podcastTitle + ".png",
                CollectionsKt.emptyList()), episode);
        return episode.audioUrl;
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DownloadStatus status(String id) {
        DownloadTask task = DownloadManager.getTask(id);
        return task == null ? null : task.status;
    }

    static int count(DownloadStatus status) {
        int n = 0;
        synchronized (DownloadManager.lock) {
            for (Object task : DownloadManager.tasks.values()) {
                if (((DownloadTask) task).status == status) {
                    n++;
                }
            }
        }
        return n;
    }
}
