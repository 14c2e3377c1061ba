package app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.chapters.ChapterCache;
import app.chapters.ChapterLoader;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.TaskStore;
import app.download.cache.DownloadCache;
import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.podcast.Episode;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;

/**
 * The tests' one helper: waits, views found and clicked by their text, a fresh start of the
 * process-wide singletons (Robolectric keeps static fields between the tests of a class), the files
 * the app's start reads, and a local HTTP server.
 */
public final class TestSupport {
    /** Audio the server serves for an episode; HALF is where a /slow/ answer holds. */
    public static final byte[] AUDIO = new byte[256 * 1024];
    public static final int HALF = AUDIO.length / 2;

    static {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) (i * 31 + i / 7);
        }
    }

    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-thread work until the condition holds; fails the test after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("waited 20 s for a condition that never came true");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** The first view under root that shows text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view that shows text, or its nearest parent that takes clicks, and runs what that posts. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not in: " + text(root), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Every text under root, one a line. */
    public static String text(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView) {
            out.append(((TextView) root).getText()).append('\n');
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(text(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Forgets what earlier tests left in the singletons, as a new process would. */
    public static void reset() throws InterruptedException {
        // The application's own warm-up threads finish first, so none loads an old file afterwards.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("torletra-") && thread.getName().endsWith("-warm")) {
                thread.join(5000);
            }
        }
        idle();
        PlaybackController.releasePlayer();
        PlaybackController.currentTrack = null;
        PlaybackController.playbackState = PlayerState.IDLE;
        PlaybackController.errorMessage = null;
        PlaybackController.positionMs = 0L;
        PlaybackController.durationMs = 0L;
        PlaybackController.playbackSpeed = 1.0F;
        PlaybackController.sleepDeadline = 0L;
        PlaybackController.stopAfterTrack = false;
        PlaybackController.mainHandler.removeCallbacksAndMessages(null);
        PlaybackController.listeners.clear();
        PlaybackController.initialized = false;
        PlaybackController.warmUpStarted = false;
        PlaybackController.restored = false;
        synchronized (PlayQueue.lock) {
            PlayQueue.ids.clear();
            PlayQueue.loaded = false;
            PlayQueue.appContext = null;
        }
        PlayQueue.listeners.clear();
        synchronized (EpisodeStateStore.instance) {
            EpisodeStateStore.states.clear();
            EpisodeStateStore.loaded = false;
        }
        synchronized (DownloadManager.lock) {
            DownloadManager.tasks.clear();
            DownloadManager.activeCalls.clear();
            DownloadManager.restored = false;
            DownloadManager.warmedUp = false;
            DownloadManager.storageDir = null;
        }
        DownloadManager.listeners.clear();
        synchronized (DownloadCache.lock) {
            DownloadCache.saveScheduled = false;
            DownloadCache.sizesLoaded = false;
            DownloadCache.inFlight.clear();
        }
        synchronized (ChapterLoader.lock) {
            ChapterLoader.cache.clear();
            ChapterLoader.pending.clear();
            ChapterLoader.loaded = false;
        }
        synchronized (ChapterCache.instance) {
            ChapterCache.entries.clear();
            ChapterCache.loaded = false;
        }
        SubscriptionStore.cachedSubscriptions = null;
    }

    /**
     * A new process's start on the files in place: the singletons forgotten, then the app's own
     * warm-up of downloads and playback (states, queue, speed, session).
     */
    public static void start(Context context) throws InterruptedException {
        reset();
        DownloadManager.init(context);
        waitFor(() -> DownloadManager.restored);
        PlaybackController.init(context);
        idle();
    }

    /** Writes a silent 1 kHz mono 8-bit WAV of the given length and tells the MediaPlayer shadow about it. */
    public static File wav(Context context, String name, int seconds) throws IOException {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        File file = new File(dir, name);
        int samples = seconds * 1000;
        byte[] header = new byte[44];
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            byte[] silence = new byte[samples];
            Arrays.fill(silence, (byte) 0x80);
            out.write(silence);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** A completed download of url into file. */
    public static DownloadTask task(String url, String title, File file) {
        return task(url, title, file, "");
    }

    /** A completed download of url into file, with its cover at imageUrl. */
    public static DownloadTask task(String url, String title, File file, String imageUrl) {
        return new DownloadTask(url, title, "测试播客", "http://127.0.0.1/feed.xml", imageUrl, url, file.getPath(),
                DownloadStatus.COMPLETED, file.length(), file.length(), "", 1L, 2L);
    }

    public static void writeDownloads(Context context, DownloadTask... tasks) throws Exception {
        TaskStore.INSTANCE.saveTasks(context, new ArrayList<>(Arrays.asList(tasks)));
    }

    public static void writeFile(Context context, String name, String text) throws IOException {
        Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(Context context, String name) throws IOException {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    public static DownloadStatus status(String id) {
        DownloadTask task = DownloadManager.getTask(id);
        return task == null ? null : task.status;
    }

    public static int count(DownloadStatus status) {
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

    /**
     * An HTTP server on 127.0.0.1. Each path answers the status and body served there, 404 if none;
     * HEAD gets the length only, a Range "bytes=N-" a 206 from N, and a path under /slow/ half its
     * body, the rest once the gate opens. It counts requests by method and path. As a @Rule it
     * gives each test a new start of the app (start) and closes after it.
     */
    public static final class Server extends ExternalResource implements AutoCloseable {
        public final CountDownLatch gate = new CountDownLatch(1);
        public final AtomicInteger running = new AtomicInteger();
        public final AtomicInteger maxRunning = new AtomicInteger();
        public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        private final Map<String, Map.Entry<Integer, byte[]>> answers = new ConcurrentHashMap<>();
        private final ExecutorService threads = Executors.newCachedThreadPool();
        private final HttpServer server;
        private final String base;

        public Server() {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.setExecutor(threads);
            server.createContext("/", this::answer);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }

        public String url(String path) {
            return base + path;
        }

        public void serve(String path, int status, byte[] body) {
            answers.put(path, Map.entry(status, body));
        }

        public void serve(String path, String body) {
            serve(path, 200, body.getBytes(StandardCharsets.UTF_8));
        }

        /** How many METHOD requests for path came in. */
        public int count(String method, String path) {
            return Collections.frequency(requests, method + " " + path);
        }

        /** An episode whose audio (AUDIO unless path serves something else) is at path. */
        public Episode episode(String path, String imageUrl) {
            answers.putIfAbsent(path, Map.entry(200, AUDIO));
            return new Episode(url(path), "单集" + path.substring(path.lastIndexOf('/') + 1), "", 0L, 0, url(path), "", "", "", "",
                    Collections.emptyList(), 0L, imageUrl);
        }

        /** Enqueues path's audio for a podcast (feed "http://feed/" + title) with a cover at /img/TITLE.png; returns the id. */
        public String enqueue(String path, String podcastTitle) {
            serve("/img/" + podcastTitle + ".png", 200, png());
            Episode episode = episode(path, "");
            DownloadManager.enqueue(new Podcast("http://feed/" + podcastTitle, podcastTitle, "", "",
                    url("/img/" + podcastTitle + ".png"), "", Collections.emptyList()), episode);
            return episode.audioUrl;
        }

        /** A 40x30 PNG. */
        public static byte[] png() {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return png.toByteArray();
        }

        @Override
        protected void before() throws Throwable {
            start(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void after() {
            close();
        }

        /** Cancels the downloads, so none goes on into the next test, then stops. */
        @Override
        public void close() {
            for (Object id : new ArrayList<>(DownloadManager.tasks.keySet())) {
                DownloadManager.cancel((String) id);
            }
            gate.countDown();
            server.stop(0);
            threads.shutdownNow();
        }

        private void answer(HttpExchange ex) {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                Map.Entry<Integer, byte[]> answer = answers.getOrDefault(path, Map.entry(404, new byte[0]));
                byte[] body = answer.getValue();
                if (ex.getRequestMethod().equals("HEAD")) {
                    ex.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                    ex.sendResponseHeaders(answer.getKey(), -1);
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = 0;
                if (range != null) {
                    ranges.add(range);
                    from = Integer.parseInt(range.replaceAll("\\D", ""));
                }
                ex.sendResponseHeaders(from > 0 ? 206 : answer.getKey(), body.length == from ? -1 : body.length - from);
                OutputStream out = ex.getResponseBody();
                boolean slow = path.startsWith("/slow/");
                int split = slow && from < body.length / 2 ? body.length / 2 : from;
                out.write(body, from, split - from);
                out.flush();
                if (slow) {
                    gate.await(20, TimeUnit.SECONDS);
                }
                out.write(body, split, body.length - split);
            } catch (Exception ignored) {
                // The client went away (pause or cancel).
            } finally {
                running.decrementAndGet();
                ex.close();
            }
        }
    }
}
