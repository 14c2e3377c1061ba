/*
 * Keeps known audio sizes for episodes, keyed by audio URL. Entries come from three sources:
 * measuring a finished download's file, asking the server, and a JSON file on disk read and
 * written by loadSizes and saveSizes. getEpisodeSize reads the sources in a fixed order of
 * preference. One lock object guards the maps, the pending set and the save flag, and measuring
 * and fetching run on a single background thread.
 */
package app.download.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.work.ModeRunnable;

import app.chapters.NamedThreadFactory;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.podcast.Episode;
import kotlin.collections.CollectionsKt;
import update.CompatUtils;
import app.work.DelayedAction;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class DownloadCache {
    /**
     * Guards savedSizes, knownSizes, inFlight and saveScheduled. sizesLoaded is volatile so it can
     * also be read outside the lock, as loadSizes does on entry.
     */
    public static final Object lock = new Object();

    /**
     * Sizes loaded from episode_sizes.json; saveSizes writes this map back to the file.
     */
    public static final java.util.HashMap savedSizes = new java.util.HashMap();

    /**
     * A single worker thread, so queued measurements and fetches run one after another, never in
     * parallel.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    /**
     * Measured sizes keyed by audio URL; getEpisodeSize consults them only while the download task
     * is COMPLETED.
     */
    public static final java.util.HashMap knownSizes = new java.util.HashMap();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile boolean sizesLoaded;
    /**
     * Audio URLs with work already queued. Measuring and fetching share this set, so a pending job
     * of either kind blocks the other kind for the same URL.
     */
    public static final java.util.HashSet inFlight = new java.util.HashSet();
    public static boolean ready;
    public static boolean saveScheduled;

    public static void measureDownloadedSize(final Episode episode, final Function0 onMeasured) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        String audioUrl = episode.audioUrl;
        DownloadTask task = DownloadManager.getTask(audioUrl);
        if (task == null) {
            return;
        }
        DownloadStatus status = task.status;
        String filePath = task.filePath;

        // Only a finished download whose task has no positive totalBytes is measured, because a
        // known total already answers getEpisodeSize.
        if (status != DownloadStatus.COMPLETED) {
            return;
        }
        if (task.totalBytes > 0L) {
            return;
        }
        synchronized (lock) {
            if (knownSizes.containsKey(audioUrl)) {
                return;
            }
            // The check and the add happen under one lock, so two callers cannot both queue the
            // same URL; add returns false when the URL is already pending.
            if (!inFlight.add(audioUrl)) {
                return;
            }
        }

        executor.execute(new ModeRunnable(
                filePath,
                audioUrl,
                onMeasured,
                1));
    }

    public static void fetchRemoteSize(final Context context, final Episode episode, final Function0 onFetched) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        final String audioUrl = episode.audioUrl;

        if (StringsKt.isBlank(audioUrl)) {
            return;
        }
        if (episode.enclosureBytes > 0L) {
            return;
        }

        DownloadTask task = DownloadManager.getTask(audioUrl);
        if ((task != null ? task.status : null) == DownloadStatus.COMPLETED) {
            return;
        }

        String scheme = StringsKt.substringBefore(audioUrl, ':', "");
        scheme = scheme.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return;
        }
        synchronized (lock) {
            // A saved size counts as an answer only after the disk file has loaded. Before that, a
            // fetch is queued even if the file would have held the URL.
            if (sizesLoaded && savedSizes.containsKey(audioUrl)) {
                return;
            }
            if (!inFlight.add(audioUrl)) {
                return;
            }
        }

        // The application context is handed over, so the queued work does not hold the caller's
        // context, such as an activity.
        Context appContext = context.getApplicationContext();
        executor.execute(new ModeRunnable(
                appContext,
                audioUrl,
                onFetched,
                2));
    }

    public static Long getEpisodeSize(Episode episode) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        DownloadTask task = DownloadManager.getTask(episode.audioUrl);
        boolean completed = task != null && task.status == DownloadStatus.COMPLETED;

        Long value;

        // Sizes are tried in this order: a completed task's totalBytes, the measured size of a
        // completed download, the feed's enclosure length, then the saved size. Only positive
        // values count, and null means no size is known. Example: a completed task with totalBytes
        // 0, a measured 5000000 and an enclosure of 4800000 returns 5000000.
        if (completed && task.totalBytes > 0L) {
            return Long.valueOf(task.totalBytes);
        }

        synchronized (lock) {
            if (completed) {
                Long inMemory = (Long) knownSizes.get(episode.audioUrl);
                if (inMemory != null) {
                    value = inMemory;
                    if (value.longValue() <= 0) {
                        value = null;
                    }
                    if (value != null) {
                        return Long.valueOf(value.longValue());
                    }
                }
            }
        }

        value = Long.valueOf(episode.enclosureBytes);
        if (value.longValue() > 0) {
            return Long.valueOf(value.longValue());
        }

        // savedSizes is read whether or not loadSizes has finished, so before loading it may lack
        // the entries held on disk.
        synchronized (lock) {
            Long fromDisk = (Long) savedSizes.get(episode.audioUrl);
            if (fromDisk != null && fromDisk.longValue() > 0) {
                return fromDisk;
            }
        }

        return null;
    }

    public static void loadSizes(Context context) {
        if (sizesLoaded) {
            return;
        }

        // Reading and parsing happen outside the lock; only the merge below takes it.
        File file = new File(context.getFilesDir(), "episode_sizes.json");
        java.util.HashMap parsed = new java.util.HashMap();

        if (file.exists()) {
            try {
                String text = CompatUtils.readText(file);
                JSONObject root = new JSONObject(text);

                JSONObject sizes = root.optJSONObject("sizes");
                if (sizes != null) {
                    Iterator<String> keys = sizes.keys();
                    Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                    while (keys.hasNext()) {
                        String audioUrl = keys.next();
                        // optLong gives 0 for a value that is not a number. Such zero entries are
                        // stored, but getEpisodeSize ignores them because it wants positive sizes.
                        long bytes = sizes.optLong(audioUrl);
                        parsed.put(audioUrl, bytes);
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure discards every parsed entry, so a damaged file loads
                // nothing rather than part of itself. sizesLoaded is still set below, so the file
                // is not read again.
                parsed.clear();
            }
        }

        synchronized (lock) {
            for (Map.Entry entry : (Set<Map.Entry>)parsed.entrySet()) {
                String key = (String) entry.getKey();
                long size = ((Number)entry.getValue()).longValue();
                // Entries already in memory win over the disk copy, so sizes added before loading
                // finished are not overwritten.
                if (!savedSizes.containsKey(key)) {
                    savedSizes.put(key, size);
                }
            }
            sizesLoaded = true;
        }
    }

    public static void saveSizes(Context context) {
        Map snapshot;
        synchronized (lock) {
            // Copies the map under the lock, then does the JSON and file work on the copy, so the
            // lock is not held during disk writes.
            snapshot = MapsKt.toMap(savedSizes);
        }

        try {
            JSONObject sizes = new JSONObject();

            List entries = CollectionsKt.toList(snapshot.entrySet());
            // Cap the saved entries at 4000.
            if (entries.size() > 4000) {
                // Keeps the last 4000 entries in the snapshot's iteration order; for 4500 entries
                // that is indexes 500 to 4499.
                entries = entries.subList(entries.size() - 4000, entries.size());
            }
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                sizes.put((String)entry.getKey(), ((Number)entry.getValue()).longValue());
            }

            JSONObject root = new JSONObject();
            root.put("version", 1);
            root.put("sizes", sizes);

            File file = new File(context.getFilesDir(), "episode_sizes.json");
            File temp = new File(context.getFilesDir(), "episode_sizes.json.tmp");

            String text = root.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
            // The whole file is written under a temporary name and then renamed over the real one,
            // so the real file is not left half-written. If the rename fails, the old file is
            // deleted and the rename is tried once more.
            CompatUtils.writeText(temp, text);
            if (!temp.renameTo(file)) {
                file.delete();
                temp.renameTo(file);
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    public static void scheduleSave(Context context) {
        synchronized (lock) {
            // Coalesces calls: while the flag is set, later calls return here. So a burst of calls
            // posts one DelayedAction (mode 4) to the main thread, 1500 ms later.
            if (saveScheduled) {
                return;
            }
            saveScheduled = true;
        }
        mainHandler.postDelayed(new DelayedAction(context, 4), 1500L);
    }
}
