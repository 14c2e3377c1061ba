package app.playback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.TaskStore;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;

/**
 * Test setup for playback: real WAV files as completed downloads, the app's JSON files, and a fresh
 * start of the process-wide singletons (Robolectric keeps static fields between tests).
 */
public final class PlaybackTestSupport {
    private PlaybackTestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Writes a silent 1 kHz mono 8-bit WAV of the given length and tells the MediaPlayer shadow about it. */
    public static File wav(Context context, String name, int seconds) throws IOException {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        File file = new File(dir, name);
        int samples = seconds * 1000;
        byte[] header = new byte[44];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            byte[] silence = new byte[samples];
            java.util.Arrays.fill(silence, (byte) 0x80);
            out.write(silence);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    public static DownloadTask task(String url, String title, File file) {
        return new DownloadTask(url, title, "测试播客", "http://127.0.0.1/feed.xml", "", url, file.getPath(),
                DownloadStatus.COMPLETED, file.length(), file.length(), "", 1L, 2L);
    }

    public static void writeDownloads(Context context, DownloadTask... tasks) throws Exception {
        List<DownloadTask> list = new ArrayList<>();
        java.util.Collections.addAll(list, tasks);
        TaskStore.INSTANCE.saveTasks(context, list);
    }

    public static void writeFile(Context context, String name, String json) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String read(Context context, String name) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Forgets what an earlier test left in the singletons, as a new process would. */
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
        PlaybackController.playbackState = PlaybackState2.IDLE;
        PlaybackController.errorMessage = null;
        PlaybackController.positionMs = 0L;
        PlaybackController.durationMs = 0L;
        PlaybackController.playbackSpeed = 1.0F;
        PlaybackController.resumePosition = 0L;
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
            DownloadManager.restored = false;
            DownloadManager.warmedUp = false;
        }
        DownloadManager.listeners.clear();
    }

    /** The app's own warm-up on the files written by the test: downloads, then playback (states, queue, speed, session). */
    public static void start(Context context) {
        DownloadManager.init(context);
        waitFor(() -> DownloadManager.restored);
        PlaybackController.init(context);
        idle();
    }
}
