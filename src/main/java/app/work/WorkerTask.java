/*
 * Runs one of two background jobs chosen by mode. Mode 4 calls download, which streams a task's
 * audio into a ".part" file, resumes from that file's length with a Range header, and reports
 * progress, completion or failure to DownloadManager. Mode 2 searches the loaded subscriptions for
 * the episode whose trimmed audio URL equals b and runs that episode's ChapterLoadTask on the
 * current thread. Both jobs share only the two untyped fields, cast per mode. A pause or cancel
 * reaches download through the CancelHandle: its cancelled flag and the call stored on it.
 */
package app.work;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.download.CancelHandle;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.cache.HttpClientHolder;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Merged runnable: mode 4 (DownloadTask, 4, CancelHandle), mode 2 (Context, episode id, 2). */
public final class WorkerTask implements Runnable {
    public final Object a;
    public final Object b;
    public final int mode;

    /**
     * The two constructors fill the same fields and differ only in where mode sits among the
     * arguments, as in new WorkerTask(task, 4, handle) and new WorkerTask(context, url, 2).
     */
    public WorkerTask(Object a, int mode, Object b) {
        this.a = a;
        this.b = b;
        this.mode = mode;
    }

    public WorkerTask(Object a, Object b, int mode) {
        this.a = a;
        this.b = b;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 4:
                download((DownloadTask) this.a, (CancelHandle) this.b);
                break;
            case 2: {
                // Mode 2 runs on ChapterLoader's executor after a download: the finished episode's
                // chapters are loaded (its file now comes first) and cached.
                android.content.Context context = (android.content.Context) this.a;
                for (app.podcast.Podcast podcast : app.podcast.SubscriptionStore.INSTANCE.loadSubscriptions(context)) {
                    for (Object item : podcast.episodes) {
                        app.podcast.Episode episode = (app.podcast.Episode) item;
                        // Only the episode's URL is trimmed, and b is compared as given. The first
                        // match in any podcast runs and return skips the rest; with no match
                        // nothing runs.
                        if (kotlin.text.StringsKt.trim(episode.audioUrl).toString().equals(this.b)) {
                            new app.chapters.ChapterLoadTask(context, episode, app.chapters.ChapterLoader.computeCacheKey(episode), episode.audioUrl, 0).run();
                            return;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mode 4: fetches the task's audio into filePath + ".part", continuing after the bytes a
     * paused download left there when the server answers the range with 206. A pause or cancel
     * sets handle.cancelled and cancels the call: the task is then left as they made it.
     */
    public static void download(DownloadTask task, CancelHandle handle) {
        File partFile = new File(task.filePath + ".part");
        try {
            File parent = partFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // The bytes already on disk set the resume point, so 1000000 bytes there send
            // "bytes=1000000-".
            long existing = partFile.exists() ? partFile.length() : 0L;
            Request.Builder builder = new Request.Builder().url(task.audioUrl).header("User-Agent", "Torletra/1.0");
            if (existing > 0L) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            Call call = HttpClientHolder.getClient().newCall(builder.build());
            // The call is stored before the flag is read, so a cancel that came earlier is seen by
            // this check, and one that comes later can cancel the stored call.
            handle.call = call;
            if (handle.cancelled) {
                call.cancel();
                return;
            }
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                // Only a 206 appends. A 200 answer to a range request carries the whole file, so
                // the part file is overwritten and done restarts at 0. With 1000000 bytes kept and
                // a 206 of length 4000000, total is 5000000.
                boolean append = existing > 0L && response.code() == HttpURLConnection.HTTP_PARTIAL;
                long done = append ? existing : 0L;
                long length = body.contentLength();
                // An unknown length (-1 from contentLength) makes total 0, and onProgress receives
                // that 0.
                long total = length > 0L ? done + length : 0L;
                InputStream in = body.byteStream();
                FileOutputStream out = new FileOutputStream(partFile, append);
                try {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // The flag is read before each write. On cancel, the bytes already written
                        // stay for a later resume, and both finally blocks still close the file
                        // and the response.
                        if (handle.cancelled) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        DownloadManager.onProgress(task.id, done, total);
                    }
                } finally {
                    out.close();
                }
                if (handle.cancelled) {
                    return;
                }
                DownloadManager.onDownloadFinished(task.id, partFile, done);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Cancelling the call makes execute or read throw, so a cancelled download ends here
            // without being marked failed.
            if (handle.cancelled) {
                return;
            }
            synchronized (DownloadManager.lock) {
                // The entry is removed only while it still holds this handle, so a newer download
                // registered under the same id keeps its entry.
                if (DownloadManager.activeCalls.get(task.id) == handle) {
                    DownloadManager.activeCalls.remove(task.id);
                }
                DownloadTask current = (DownloadTask) DownloadManager.tasks.get(task.id);
                // Only a task still in DOWNLOADING turns FAILED. A removed task or one that was
                // paused meanwhile is left as it is.
                if (current == null || current.status != DownloadStatus.DOWNLOADING) {
                    return;
                }
                // The failed copy records the part file's present length and the error text, and
                // saveTasks persists it while the lock is held.
                DownloadManager.tasks.put(task.id, DownloadTask.copy$default(current, DownloadStatus.FAILED, partFile.exists() ? partFile.length() : 0L, 0L, DownloadManager.errorMessage(e), 0L, 6783));
                DownloadManager.saveTasks();
            }
            // Listeners and queued starts run after the lock is released.
            DownloadManager.notifyListeners();
            DownloadManager.startPendingDownloads();
        }
    }
}
