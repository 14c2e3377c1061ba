/*
 * Keeps a process-wide, in-memory table of download tasks keyed by episode audio URL, saves it
 * through TaskStore whenever a task's status changes, and runs at most two downloads at once on a
 * two-thread pool. restoreTasks must finish first: enqueue and startPendingDownloads do nothing
 * until restored is set. User actions (enqueue, pause, resume, cancel) and worker callbacks
 * (onProgress, onDownloadFinished) change tasks under lock. Status changes are then saved, a
 * listener notification is posted to the main thread, and startPendingDownloads is called to fill
 * free slots. activeCalls holds a CancelHandle for each running task, which pause and cancel use
 * to stop its HTTP call.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

import app.chapters.ChapterLoader;
import com.github.torletra.R;
import okhttp3.Call;
import app.podcast.Episode;
import app.podcast.Podcast;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.Result.Failure;
import kotlin.text.Regex;
import kotlin.Pair;
import kotlin.text.StringsKt;
import app.work.DelayedAction;
import app.work.WorkerTask;
import kotlin.jvm.internal.Intrinsics;

public abstract class DownloadManager {

    /**
     * Held by this class around reads and writes of tasks, activeCalls, restored and
     * lastProgressTime.
     */
    public static final Object lock = new Object();

    /**
     * Maps task id (the trimmed audio URL) to DownloadTask. Insertion order decides which pending
     * task startPendingDownloads starts first, and replacing a value with put keeps the entry's
     * original position.
     */
    public static final LinkedHashMap tasks = new LinkedHashMap();

    /**
     * Maps task id to CancelHandle for each task moved to DOWNLOADING by startPendingDownloads.
     * Its size is the number of running downloads, which startPendingDownloads caps at two.
     */
    public static final HashMap activeCalls = new HashMap();

    /**
     * Download listeners, iterated on the main thread by PlayerNotifier action 0. The
     * copy-on-write list lets listeners be added or removed while a notification is running.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    /**
     * Two threads, matching the limit of two running downloads in startPendingDownloads.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once restoreTasks has loaded the saved tasks. Until then, enqueue and
     * startPendingDownloads return without doing anything.
     */
    public static boolean restored = false;

    /**
     * Makes init start its background thread only once per process.
     */
    public static boolean warmedUp = false;

    public static Context context = null;

    /**
     * Cached download directory, resolved lazily by targetFile.
     */
    public static File storageDir = null;

    /**
     * elapsedRealtime of the last progress notification. It is shared by all tasks, not kept per
     * download.
     */
    public static long lastProgressTime = 0;

    /**
     * Extensions kept as they are for saved files; targetFile gives every other extension .mp3.
     */
    public static final LinkedHashSet supportedExtensions = new LinkedHashSet(MapsKt.mapCapacity(10));

    /**
     * Matches the characters replaced with an underscore in file names: backslash, slash, colon,
     * asterisk, question mark, double quote, angle brackets, pipe, CR, LF and tab.
     */
    public static final Regex invalidCharsPattern = new Regex("[\\\\/:*?\"<>|\\r\\n\\t]");

    static {
        String[] extensions = {"mp3", "m4a", "m4b", "aac", "ogg", "oga", "opus", "wav", "flac", "mp4"};
        for (int i = 0; i < 10; i++) {
            supportedExtensions.add(extensions[i]);
        }
    }

    /**
     * Stores the application context and starts the background thread on the first call. It then
     * waits up to 150 ms, polling every 10 ms, for restored to become true, so that listeners hear
     * about restored tasks at once. It returns immediately if restored is already set, and an
     * interrupt ends the wait early.
     */
    public static void init(Context appContext) {
        Context applicationContext = appContext.getApplicationContext();
        synchronized (lock) {
            if (restored) {
                return;
            }
            context = applicationContext;
            if (!warmedUp) {
                warmedUp = true;
                DelayedAction warmTask = new DelayedAction(applicationContext, 3);
                Thread thread = new Thread(warmTask, "torletra-download-warm");
                thread.setDaemon(true);
                thread.start();
            }
        }
        // Give the background restore a short moment to finish.
        long deadline = System.currentTimeMillis() + 150;
        while (!restored && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (restored) {
            notifyListeners();
        }
    }

    public static void notifyListeners() {
        // Posting to the main looper means listeners run on the main thread whatever thread calls
        // this.
        mainHandler.post(new PlayerNotifier(0));
    }

    /**
     * Writes a copied list of all task values. It does nothing before a context is stored, and
     * callers hold lock so the list reflects one consistent state.
     */
    public static void saveTasks() {
        Context appContext = context;
        if (appContext == null) {
            return;
        }
        try {
            TaskStore taskStore = TaskStore.INSTANCE;
            Collection values = tasks.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            taskStore.saveTasks(appContext, CollectionsKt.toList(values));
        } catch (Exception e) {
            // Saving is best effort.
        }
    }

    /**
     * Loads saved tasks once, adjusts them for a fresh process, marks restored, and writes the
     * adjusted list back. No download is running after a restart, so PENDING and DOWNLOADING tasks
     * become PAUSED, with the current .part file length (0 if there is none) as progress. They run
     * again only after resume.
     */
    public static void restoreTasks(Context appContext) {
        synchronized (lock) {
            if (restored) {
                return;
            }
            for (DownloadTask task : (List<DownloadTask>) TaskStore.INSTANCE.loadTasks(appContext)) {
                DownloadTask normalized;
                switch (task.status) {
                    case PENDING:
                    case DOWNLOADING:
                        File partFile = new File(task.filePath + ".part");
                        normalized = DownloadTask.copy$default(task, DownloadStatus.PAUSED, partFile.exists() ? partFile.length() : 0L, 0L, null, 0L, 7807);
                        break;
                    case COMPLETED:
                        // A completed task whose file has gone becomes FAILED with a localized
                        // message. Otherwise both byte counts are set to the file's real length.
                        File target = new File(task.filePath);
                        if (!target.exists()) {
                            String missingMessage = appContext.getString(R.string.download_error_file_missing);
                            Intrinsics.checkNotNullExpressionValue(missingMessage, "getString(...)");
                            normalized = DownloadTask.copy$default(task, DownloadStatus.FAILED, 0L, 0L, missingMessage, 0L, 6271);
                        } else {
                            long length = target.length();
                            normalized = DownloadTask.copy$default(task, null, length, length, null, 0L, 7423);
                        }
                        break;
                    default:
                        normalized = task;
                        break;
                }
                // Duplicate ids in the saved file collapse into the last one loaded.
                tasks.put(normalized.id, normalized);
            }
            restored = true;
            saveTasks();
        }
    }

    /**
     * Adds or restarts a download for the episode, keyed by its trimmed audio URL. A blank URL, or
     * a call made before restore, is ignored. An existing PAUSED or FAILED task is set back to
     * PENDING. A task in any other status is left alone, and the early return skips saving and
     * notifying, so enqueueing a running or finished episode twice does nothing.
     */
    public static void enqueue(Podcast podcast, Episode episode) {
        Intrinsics.checkNotNullParameter(podcast, "podcast");
        Intrinsics.checkNotNullParameter(episode, "episode");
        String audioUrl = StringsKt.trim(episode.audioUrl).toString();
        if (audioUrl.length() == 0) {
            return;
        }
        synchronized (lock) {
            if (!restored) {
                return;
            }
            DownloadTask existing = (DownloadTask) tasks.get(audioUrl);
            if (existing != null) {
                if (existing.status != DownloadStatus.PAUSED) {
                    if (existing.status != DownloadStatus.FAILED) {
                        return;
                    }
                }
                tasks.put(audioUrl, DownloadTask.copy$default(existing, DownloadStatus.PENDING, 0L, 0L, "", 0L, 7039));
            } else {
                // A new task gets a file name that is not yet in use and a createdAt of now.
                File target = targetFile(podcast.title, episode.title, audioUrl);
                String episodeTitle = episode.title;
                String podcastTitle = podcast.title;
                String feedUrl = podcast.feedUrl;
                String imageUrl = podcast.imageUrl;
                String absolutePath = target.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                // Both id and audioUrl are the trimmed URL, which lets a later enqueue of the same
                // episode find this task.
                tasks.put(audioUrl, new DownloadTask(audioUrl, episodeTitle, podcastTitle, feedUrl, imageUrl, audioUrl, absolutePath, DownloadStatus.PENDING, 0L, 0L, "", System.currentTimeMillis(), 0L));
            }
            saveTasks();
        }
        notifyListeners();
        startPendingDownloads();
    }

    /**
     * Stops a PENDING or DOWNLOADING task. It removes the task's handle, sets cancelled so the
     * worker can see the stop, and cancels the HTTP call if one is attached. Progress comes from
     * the .part file when that exists, otherwise from the stored count. Freeing the slot lets
     * startPendingDownloads begin another pending task.
     */
    public static void pause(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        synchronized (lock) {
            DownloadTask task = (DownloadTask) tasks.get(id);
            if (task == null) {
                return;
            }
            if (task.status != DownloadStatus.DOWNLOADING && task.status != DownloadStatus.PENDING) {
                return;
            }
            CancelHandle handle = (CancelHandle) activeCalls.remove(id);
            if (handle != null) {
                handle.cancelled = true;
                Call realCall = handle.call;
                if (realCall != null) {
                    realCall.cancel();
                }
            }
            File partFile = new File(task.filePath + ".part");
            long downloadedBytes = partFile.exists() ? partFile.length() : task.downloadedBytes;
            tasks.put(id, DownloadTask.copy$default(task, DownloadStatus.PAUSED, downloadedBytes, 0L, null, 0L, 7807));
            saveTasks();
        }
        notifyListeners();
        startPendingDownloads();
    }

    /**
     * Only PAUSED or FAILED tasks go back to PENDING. startPendingDownloads starts them at once if
     * fewer than two downloads are running.
     */
    public static void resume(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        synchronized (lock) {
            DownloadTask task = (DownloadTask) tasks.get(id);
            if (task == null) {
                return;
            }
            if (task.status != DownloadStatus.PAUSED && task.status != DownloadStatus.FAILED) {
                return;
            }
            tasks.put(id, DownloadTask.copy$default(task, DownloadStatus.PENDING, 0L, 0L, "", 0L, 7039));
            saveTasks();
        }
        notifyListeners();
        startPendingDownloads();
    }

    /**
     * Removes the task entirely and stops any running call in the same way as pause. Both the
     * finished file and its .part file are deleted; the delete results are ignored, so missing
     * files do no harm.
     */
    public static void cancel(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        synchronized (lock) {
            DownloadTask task = (DownloadTask) tasks.remove(id);
            if (task == null) {
                return;
            }
            CancelHandle handle = (CancelHandle) activeCalls.remove(id);
            if (handle != null) {
                handle.cancelled = true;
                Call realCall = handle.call;
                if (realCall != null) {
                    realCall.cancel();
                }
            }
            new File(task.filePath).delete();
            new File(task.filePath + ".part").delete();
            saveTasks();
        }
        notifyListeners();
        startPendingDownloads();
    }

    public static DownloadTask getTask(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // A blank id returns null without taking the lock.
        if (StringsKt.isBlank(id)) {
            return null;
        }
        DownloadTask task;
        synchronized (lock) {
            task = (DownloadTask) tasks.get(id);
        }
        return task;
    }

    /**
     * Moves PENDING tasks to DOWNLOADING, earliest map entry first, until two are running, then
     * hands each one to executor. Example: with one call active, available is 1, so only the first
     * PENDING task in map order starts. The rest wait for the next call, which each status change
     * in this class makes.
     */
    public static void startPendingDownloads() {
        ArrayList started = new ArrayList();
        synchronized (lock) {
            if (!restored) {
                return;
            }
            int current = activeCalls.size();
            int available = 2 - current;
            if (available <= 0) {
                return;
            }
            Collection allTasks = tasks.values();
            Intrinsics.checkNotNullExpressionValue(allTasks, "<get-values>(...)");
            // Loops over a copied list of the values while updated tasks are put back into the
            // map.
            Iterator it = CollectionsKt.toList(allTasks).iterator();
            while (it.hasNext()) {
                DownloadTask task = (DownloadTask) it.next();
                if (available > 0 && task.status == DownloadStatus.PENDING) {
                    DownloadTask next = DownloadTask.copy$default(task, DownloadStatus.DOWNLOADING, 0L, 0L, "", 0L, 7039);
                    CancelHandle handle = new CancelHandle();
                    tasks.put(task.id, next);
                    activeCalls.put(task.id, handle);
                    // Work is only collected here and submitted after the lock is released, so
                    // executor.execute never runs while lock is held.
                    started.add(new Pair(next, handle));
                    available--;
                }
            }
            if (!started.isEmpty()) {
                saveTasks();
            }
        }
        if (started.isEmpty()) {
            return;
        }
        notifyListeners();
        Iterator startedIterator = started.iterator();
        while (startedIterator.hasNext()) {
            Pair entry = (Pair) startedIterator.next();
            // The worker receives the same handle that was stored in activeCalls, so pause and
            // cancel reach this worker's call.
            WorkerTask runnable = new WorkerTask((DownloadTask) entry.getFirst(), 4, (CancelHandle) entry.getSecond());
            executor.execute(runnable);
        }
    }

    /**
     * Records byte counts for a DOWNLOADING task only. Callbacks for tasks that were paused,
     * cancelled or finished are dropped, so a late callback cannot overwrite their state. A total
     * of 0 or less keeps the earlier totalBytes. Progress is not saved to disk.
     */
    public static void onProgress(String id, long done, long total) {
        synchronized (lock) {
            DownloadTask task = (DownloadTask) tasks.get(id);
            if (task == null) {
                return;
            }
            if (task.status != DownloadStatus.DOWNLOADING) {
                return;
            }
            tasks.put(id, DownloadTask.copy$default(task, null, done, total > 0 ? total : task.totalBytes, null, 0L, 7423));
            // Listeners are notified at most every 500 ms.
            long currentMs = SystemClock.elapsedRealtime();
            // The timer is shared by all tasks, so two downloads together still notify no more
            // often than this. Example: with the last notice at 1000 ms, an update at 1300 ms is
            // stored without a notice and one at 1600 ms notifies.
            if (currentMs - lastProgressTime < 500) {
                return;
            }
            lastProgressTime = currentMs;
        }
        notifyListeners();
    }

    /**
     * Called with the fully written temp file. It frees the task's slot, then moves the temp file
     * onto the task's filePath outside the lock. On success the task becomes COMPLETED with the
     * real file length and a completion time, the next pending download starts, and chapter
     * loading is queued for the episode.
     */
    public static void onDownloadFinished(String id, File temp, long size) {
        DownloadTask task;
        synchronized (lock) {
            task = (DownloadTask) tasks.get(id);
            activeCalls.remove(id);
        }
        // A task cancelled before this call leaves the temp file where it is.
        if (task == null) {
            return;
        }
        File target = new File(task.filePath);
        // An existing file at the target is removed first, because renameTo can fail when the
        // destination exists.
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            synchronized (lock) {
                // The task is read again because cancel may have removed it while the file work
                // ran outside the lock; in that case nothing more is recorded.
                DownloadTask current = (DownloadTask) tasks.get(id);
                if (current == null) {
                    return;
                }
                Context appContext = context;
                String message;
                // A failed rename marks the task FAILED with a save error. The fixed fallback text
                // is used when no context is stored.
                if (appContext == null || (message = appContext.getString(R.string.download_error_save)) == null) {
                    message = "文件保存失败";
                }
                tasks.put(id, DownloadTask.copy$default(current, DownloadStatus.FAILED, size, 0L, message, 0L, 6783));
                saveTasks();
            }
            notifyListeners();
            startPendingDownloads();
            return;
        }
        long length = target.length();
        synchronized (lock) {
            // Same recheck as above, so a cancel during the rename is not undone by marking the
            // task completed.
            DownloadTask current = (DownloadTask) tasks.get(id);
            if (current == null) {
                return;
            }
            DownloadTask finished = DownloadTask.copy$default(current, DownloadStatus.COMPLETED, length, length, "", System.currentTimeMillis(), 2175);
            tasks.put(id, finished);
            saveTasks();
        }
        notifyListeners();
        startPendingDownloads();
        Context appContext = context;
        if (appContext != null) {
            ExecutorService chapterExecutor = ChapterLoader.executor;
            Intrinsics.checkNotNullParameter(id, "episodeId");
            // Chapter work for the finished episode is queued on ChapterLoader.executor with the
            // task id as the episode id.
            if (!StringsKt.isBlank(id)) {
                Context applicationContext = appContext.getApplicationContext();
                WorkerTask chapterTask = new WorkerTask(applicationContext, id, 2);
                ChapterLoader.executor.execute(chapterTask);
            }
        }
    }

    /**
     * Turns a download exception into text for the user. Without a context it returns the raw
     * message, or a fixed fallback when that is null. With a context, timeouts, unknown hosts and
     * TLS errors each get their own string. Those checks must stay before the IOException branch,
     * because all three are IOException subclasses. Any other IOException shows its own message
     * unless that is null or blank, and everything else gets the generic string.
     */
    public static String errorMessage(Exception error) {
        Context appContext = context;
        if (appContext == null) {
            String message = error.getMessage();
            return message == null ? "下载失败" : message;
        }
        if (error instanceof SocketTimeoutException) {
            String timeoutMessage = appContext.getString(R.string.download_error_timeout);
            Intrinsics.checkNotNullExpressionValue(timeoutMessage, "getString(...)");
            return timeoutMessage;
        }
        if (error instanceof UnknownHostException) {
            String hostMessage = appContext.getString(R.string.download_error_host);
            Intrinsics.checkNotNullExpressionValue(hostMessage, "getString(...)");
            return hostMessage;
        }
        if (error instanceof SSLException) {
            String sslMessage = appContext.getString(R.string.download_error_ssl);
            Intrinsics.checkNotNullExpressionValue(sslMessage, "getString(...)");
            return sslMessage;
        }
        if (error instanceof IOException) {
            String message = error.getMessage();
            String nonBlank = message;
            if (message != null) {
                if (StringsKt.isBlank(message)) {
                    nonBlank = null;
                }
                if (nonBlank != null) {
                    return nonBlank;
                }
            }
            String genericMessage = appContext.getString(R.string.download_error_generic);
            Intrinsics.checkNotNullExpressionValue(genericMessage, "getString(...)");
            return genericMessage;
        }
        String genericMessage = appContext.getString(R.string.download_error_generic);
        Intrinsics.checkNotNullExpressionValue(genericMessage, "getString(...)");
        return genericMessage;
    }

    public static File targetFile(String podcastTitle, String episodeTitle, String audioUrl) {
        File dir = storageDir;
        // The directory is resolved again when none is cached, or when the cached one is gone and
        // cannot be recreated. App-specific external storage is preferred, with internal files as
        // the fallback. Without a context, an IOException is thrown through sneakyThrow without
        // being declared.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            Context appContext = context;
            if (appContext == null) {
                throw DownloadManager.<RuntimeException>sneakyThrow(new IOException("下载目录不可用"));
            }
            File storeDir = appContext.getExternalFilesDir("podcasts");
            if (storeDir == null) {
                storeDir = new File(appContext.getFilesDir(), "podcasts");
            }
            storeDir.mkdirs();
            storageDir = storeDir;
            dir = storeDir;
        }
        // Blank titles are replaced by fixed placeholder names before the two parts are joined
        // with " - ".
        String podcastPart = StringsKt.isBlank(podcastTitle) ? "播客" : podcastTitle;
        String episodePart = StringsKt.isBlank(episodeTitle) ? "未命名单集" : episodeTitle;
        String title = podcastPart + " - " + episodePart;
        CharSequence sanitized = invalidCharsPattern.replace(title, "_");
        String name = StringsKt.trim(sanitized).toString();
        char[] dots = new char[]{'.'};
        Intrinsics.checkNotNullParameter(name, "<this>");
        // Strip leading and trailing dots.
        int start = 0;
        int end = name.length() - 1;
        boolean startFound = false;
        // Advances start past leading dots, then moves end back past trailing dots. Example:
        // "..Ep." gives start 2 and end 3, leaving "Ep". A name made only of dots ends with start
        // past end, which gives an empty string and the placeholder below.
        while (start <= end) {
            boolean match = ArraysKt.contains(dots, name.charAt(!startFound ? start : end));
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!match) {
                    break;
                }
                end--;
            }
        }
        CharSequence trimmed = name.subSequence(start, end + 1);
        String base = trimmed.toString();
        if (base.length() == 0) {
            base = "未命名";
        } else {
            // The name is cut to at most 64 characters. The extension is added afterwards, so it
            // is never cut off.
            base = StringsKt.take(base, 64);
        }
        Object pathResult;
        try {
            pathResult = new URL(audioUrl).getPath();
        } catch (Throwable e) {
            pathResult = new Failure(e);
        }
        // If the URL is malformed, the whole string is used as the source of the extension.
        String urlPath = (String) (pathResult instanceof Failure ? audioUrl : pathResult);
        Intrinsics.checkNotNull(urlPath);
        // A path with no dot gives an empty extension, which is not in the supported set, so the
        // file gets .mp3. Case is folded with Locale.US so that "MP3" matches "mp3".
        String rawExtension = StringsKt.substringAfterLast(urlPath, '.', "");
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String lowerExtension = rawExtension.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerExtension, "toLowerCase(...)");
        String extension;
        if (supportedExtensions.contains(lowerExtension)) {
            extension = ".".concat(lowerExtension);
        } else {
            extension = ".mp3";
        }
        File file = new File(dir, base + extension);
        // A name counts as free only if no file exists there and no other task already claims that
        // path. The task check matters because a pending task has no file yet.
        if (!file.exists()) {
            Collection values = tasks.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            if (values.isEmpty()) {
                return file;
            }
            boolean taken = false;
            Iterator it = values.iterator();
            while (it.hasNext()) {
                if (((DownloadTask) it.next()).filePath.equals(file.getAbsolutePath())) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return file;
            }
        }
        // The name is taken: add a hash of the URL, then a timestamp.
        String hash = Integer.toHexString(audioUrl.hashCode());
        file = new File(dir, base + "-" + hash + extension);
        if (file.exists()) {
            file = new File(dir, base + "-" + System.currentTimeMillis() + extension);
        }
        return file;
    }

    /**
     * Rethrows any Throwable, checked ones included, without a throws clause, because the cast to
     * T is erased at runtime.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
