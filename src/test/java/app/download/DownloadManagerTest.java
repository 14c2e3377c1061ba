/*
 * Drives the download queue end to end against the Server rule. Tasks are enqueued through the
 * rule by path and podcast title. Each test polls DownloadManager's static state (getTask,
 * activeCalls) with waitFor until the expected statuses appear. A /slow/ path holds its download
 * partway, and the tests wait for HALF bytes, until server.gate is counted down. This lets the
 * tests observe the running, paused and part-file states before anything completes.
 */
package app.download;

import static app.TestSupport.AUDIO;
import static app.TestSupport.HALF;
import static app.TestSupport.count;
import static app.TestSupport.status;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.download.cache.DownloadCache;
import app.podcast.Episode;
import com.github.torletra.ui.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download queue's rules, against audio served by a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void twoAtATimeThenTheNextStarts() throws Exception {
        String a = server.enqueue("/slow/a.mp3", "p");
        String b = server.enqueue("/slow/b.mp3", "p");
        String c = server.enqueue("/slow/c.mp3", "p");
        // Three tasks are queued, but the condition only waits for two requests on the server and
        // two DOWNLOADING tasks, because the queue runs at most two at once.
        waitFor(() -> server.running.get() == 2 && count(DownloadStatus.DOWNLOADING) == 2);
        // The sleep gives a third download time to start if the limit were not kept, so finding c
        // still PENDING afterwards means something.
        Thread.sleep(300);
        assertEquals(DownloadStatus.PENDING, status(c));
        assertEquals(2, DownloadManager.activeCalls.size());

        server.gate.countDown();
        waitFor(() -> count(DownloadStatus.COMPLETED) == 3);
        // maxRunning is the peak number of concurrent requests the server saw, so a brief third
        // download between polls would still show up here.
        assertEquals(2, server.maxRunning.get());
        assertTrue(DownloadManager.activeCalls.isEmpty());
        for (String id : Arrays.asList(a, b, c)) {
            File file = new File(DownloadManager.getTask(id).filePath);
            assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
            // While downloading, bytes go to a .part file beside the target. After completion only
            // the final file may remain.
            assertFalse(new File(file.getPath() + ".part").exists());
            assertEquals(AUDIO.length, DownloadManager.getTask(id).totalBytes);
        }
    }

    @Test
    public void pauseKeepsTheBytesAndResumeContinuesFromThem() throws Exception {
        String id = server.enqueue("/slow/p.mp3", "p");
        waitFor(() -> DownloadManager.getTask(id).downloadedBytes == HALF);

        DownloadManager.pause(id);
        DownloadTask paused = DownloadManager.getTask(id);
        assertEquals(DownloadStatus.PAUSED, paused.status);
        assertEquals(HALF, paused.downloadedBytes);
        assertTrue(DownloadManager.activeCalls.isEmpty());

        // The gate opens before resume so the resumed request can run to the end. It must be sent
        // with exactly one Range header that starts at the HALF bytes already kept on disk.
        server.gate.countDown();
        DownloadManager.resume(id);
        waitFor(() -> status(id) == DownloadStatus.COMPLETED);
        assertEquals(Collections.singletonList("bytes=" + HALF + "-"), server.ranges);
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(DownloadManager.getTask(id).filePath).toPath()));
    }

    @Test
    public void cancelRemovesTheTaskAndDeletesItsFiles() {
        String running = server.enqueue("/slow/r.mp3", "p");
        String done = server.enqueue("/ok/d.mp3", "p");
        // This waits until one download is finished and the other sits halfway, so there is both a
        // .part file and a final file to delete.
        waitFor(() -> status(done) == DownloadStatus.COMPLETED && DownloadManager.getTask(running).downloadedBytes == HALF);
        File part = new File(DownloadManager.getTask(running).filePath + ".part");
        File finished = new File(DownloadManager.getTask(done).filePath);
        assertTrue(part.exists() && finished.exists());

        // Cancel treats a running task and a completed task the same way: the task vanishes from
        // getTask, its partial or final file is deleted, and no call is left active.
        DownloadManager.cancel(running);
        DownloadManager.cancel(done);
        assertNull(DownloadManager.getTask(running));
        assertNull(DownloadManager.getTask(done));
        assertFalse(part.exists());
        assertFalse(finished.exists());
        assertTrue(DownloadManager.activeCalls.isEmpty());
    }

    @Test
    public void aFailingServerMarksFailedAndFreesTheSlot() {
        // Three failing downloads are one more than the two parallel slots, so the third only
        // finishes if each failure frees its slot.
        for (String name : new String[]{"a", "b", "c"}) {
            server.serve("/fail/" + name + ".mp3", 500, new byte[0]);
            server.enqueue("/fail/" + name + ".mp3", "p");
        }
        waitFor(() -> count(DownloadStatus.FAILED) == 3);
        // The task id is the full URL built by server.url, and the error text carries the HTTP
        // status code.
        assertEquals("HTTP 500", DownloadManager.getTask(server.url("/fail/c.mp3")).error);
        assertTrue(DownloadManager.activeCalls.isEmpty());
    }

    @Test
    public void theAppsStartTurnsUnfinishedTasksIntoPausedAndMissingFilesIntoFailed() throws Exception {
        File dir = context.getFilesDir();
        Files.write(new File(dir, "x.mp3.part").toPath(), new byte[1234]);
        File kept = new File(dir, "k.mp3");
        Files.write(kept.toPath(), new byte[99]);
        // These records go straight into the saved task list. u1 was downloading and has a
        // 1234-byte .part on disk. u2 says it is completed but its file is absent. u3 is completed
        // with a 99-byte file while its record says 1 byte.
        TestSupport.writeDownloads(context,
                new DownloadTask("u1", "t", "p", "f", "", "u1", new File(dir, "x.mp3").getPath(), DownloadStatus.DOWNLOADING, 10L, 5000L, "", 1L, 0L),
                new DownloadTask("u2", "t", "p", "f", "", "u2", new File(dir, "gone.mp3").getPath(), DownloadStatus.COMPLETED, 7L, 7L, "", 2L, 3L),
                new DownloadTask("u3", "t", "p", "f", "", "u3", kept.getPath(), DownloadStatus.COMPLETED, 1L, 1L, "", 3L, 4L));
        TestSupport.reset();
        // Launching the main activity is what loads and normalizes the saved tasks; restored turns
        // true once that has happened.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> DownloadManager.restored);

        DownloadTask restored = DownloadManager.getTask("u1");
        assertEquals(DownloadStatus.PAUSED, restored.status);
        // downloadedBytes comes from the .part file's size, 1234, not from the stored 10.
        assertEquals(1234L, restored.downloadedBytes);
        assertEquals(DownloadStatus.FAILED, status("u2"));
        // A completed task's totalBytes is corrected to the real file length, 99 instead of the
        // stored 1.
        assertEquals(99L, DownloadManager.getTask("u3").totalBytes);
        // What downloads.json now holds is the normalized list.
        assertEquals(DownloadStatus.PAUSED, ((DownloadTask) TaskStore.INSTANCE.loadTasks(context).get(0)).status);
    }

    @Test
    public void remoteSizesAreFetchedOnceAndSavedAfterADelay() throws Exception {
        Episode episode = server.episode("/ok/size.mp3", "");
        AtomicInteger answers = new AtomicInteger();
        // The callback is a Kotlin function type, so the Java lambda must return
        // kotlin.Unit.INSTANCE. It runs once the size is known.
        DownloadCache.fetchRemoteSize(context, episode, () -> {
            answers.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> answers.get() == 1);
        assertEquals(Long.valueOf(AUDIO.length), DownloadCache.getEpisodeSize(episode));
        // The episode's in-flight entry is removed once the answer has arrived.
        assertTrue(DownloadCache.inFlight.isEmpty());

        File saved = new File(context.getFilesDir(), "episode_sizes.json");
        // Saving is delayed: right after the answer the file does not exist yet. Advancing the
        // main looper by 1.5 seconds gets it written.
        assertFalse(saved.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains(String.valueOf(AUDIO.length)));
    }

    @Test
    public void fileNamesAreCleanedAndClashesGetASuffix() throws Exception {
        // The URL has an uppercase .M4A extension followed by a query string, and it still yields
        // a lowercase .m4a name.
        String url = "http://h/a/ep1.M4A?x=1";
        File first = DownloadManager.targetFile("播客/名", "第1集: 开始?", url);
        // The slash, the colon and the question mark each become an underscore, and the two titles
        // are joined with " - ".
        assertEquals("播客_名 - 第1集_ 开始_.m4a", first.getName());
        // An unrecognized extension such as .xyz falls back to .mp3.
        assertEquals("p - e.mp3", DownloadManager.targetFile("p", "e", "http://h/a/ep1.xyz").getName());
        // A blank podcast title and an empty episode title get default names, and a URL with no
        // extension gets .mp3.
        assertEquals("播客 - 未命名单集.mp3", DownloadManager.targetFile(" ", "", "http://h/x").getName());

        // A file on disk, or a path another task claims, makes the name taken.
        Files.write(first.toPath(), new byte[1]);
        File second = DownloadManager.targetFile("播客/名", "第1集: 开始?", url);
        // On a clash, a dash and the hex form of url.hashCode() go in before the extension.
        assertEquals("播客_名 - 第1集_ 开始_-" + Integer.toHexString(url.hashCode()) + ".m4a", second.getName());

        String id = server.enqueue("/slow/same.mp3", "p");
        String claimed = DownloadManager.getTask(id).filePath;
        // Only inequality is checked, so the exact name chosen when the path is already claimed is
        // left open.
        assertNotEquals(claimed, DownloadManager.targetFile("p", "单集same.mp3", server.url("/other.mp3")).getPath());
    }
}
