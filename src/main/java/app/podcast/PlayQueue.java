/*
 * Process-wide ordered list of episode ids to play, guarded by one lock and mirrored to
 * play_queue.json. Each mutation changes ids under the lock, saves the whole list while still
 * holding it, then notifies listeners after the lock is released. load must run first: it records
 * the application context that save needs, and until then save does nothing, so changes stay in
 * memory only.
 */
package app.podcast;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.github.torletra.app.podcast.QueueChangeListener;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import update.CompatUtils;
import kotlin.jvm.internal.Intrinsics;

/** 播放队列全局状态。 */
public abstract class PlayQueue {

    /**
     * Holds no duplicates: enqueue and load both check contains before adding.
     */
    public static final ArrayList<String> ids = new ArrayList<>();
    /**
     * Copy-on-write, so listeners may be added or removed while notifyListeners is iterating.
     */
    public static final CopyOnWriteArrayList<QueueChangeListener> listeners = new CopyOnWriteArrayList<>();
    public static final Object lock = new Object();
    public static boolean loaded = false;
    public static Context appContext;

    public static boolean enqueue(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        if (StringsKt.isBlank(id)) return false;
        synchronized (lock) {
            // A blank id or one already queued returns false, and in those cases nothing is saved
            // or notified.
            if (ids.contains(id)) return false;
            ids.add(id);
            save();
        }
        notifyListeners();
        return true;
    }

    public static void remove(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        synchronized (lock) {
            // An absent id returns early, with no save and no notification.
            if (!ids.remove(id)) return;
            save();
        }
        notifyListeners();
    }

    public static void move(int from, int to) {
        synchronized (lock) {
            // Out-of-range or equal indices are a silent no-op.
            if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size() || from == to) return;
            // Remove-then-insert: with [a, b, c], move(0, 2) removes a to give [b, c], then
            // inserts at 2, giving [b, c, a].
            ids.add(to, ids.remove(from));
            save();
        }
        notifyListeners();
    }

    /** 队列快照（按入队顺序的拷贝）。 */
    public static List snapshot() {
        synchronized (lock) {
            return CollectionsKt.toList(ids);
        }
    }

    public static int size() {
        synchronized (lock) {
            return ids.size();
        }
    }

    /** currentId 的下一个；currentId 为 null 或不在队列中时取队首，队尾/队列空 → null。 */
    public static String next(String currentId) {
        synchronized (lock) {
            if (ids.isEmpty()) return null;
            // A null or unknown id gives idx -1, so idx + 1 is 0 and the head is returned; with
            // [a, b, c], next("c") asks for index 3 and getOrNull returns null.
            int idx = currentId == null ? -1 : ids.indexOf(currentId);
            return (String) CollectionsKt.getOrNull(ids, idx + 1);
        }
    }

    /** currentId 在队列中取上一个；找不到/队首/队列空 → null。 */
    public static String previous(String currentId) {
        synchronized (lock) {
            if (ids.isEmpty()) return null;
            int idx = currentId == null ? -1 : ids.indexOf(currentId);
            // Only indices above 0 have a predecessor; the head, an unknown id and null all give
            // null.
            if (idx > 0) return (String) ids.get(idx - 1);
            return null;
        }
    }

    public static void load(Context context) {
        synchronized (lock) {
            if (loaded) return;
            // The application context is stored so that save can keep using it after the caller's
            // context is gone.
            appContext = context.getApplicationContext();
            File payload = new File(context.getFilesDir(), "play_queue.json");
            if (payload.exists()) {
                try {
                    JSONObject root = new JSONObject(CompatUtils.readText(payload));
                    JSONArray arr = root.optJSONArray("ids");
                    if (arr != null) {
                        int n = arr.length();
                        for (int i = 0; i < n; i++) {
                            String value = arr.optString(i);
                            Intrinsics.checkNotNull(value);
                            if (StringsKt.isBlank(value)) continue;
                            // Blank entries and repeated ids in the file are dropped, and the
                            // first occurrence keeps its position.
                            if (!ids.contains(value)) ids.add(value);
                        }
                    }
                } catch (Exception ignored) {
                    // A parse error discards everything read so far; loaded is still set, so the
                    // file is not read again.
                    ids.clear();
                }
            }
            loaded = true;
        }
    }

    /**
     * Reads ids without taking the lock itself, so callers must hold lock, as enqueue, remove and
     * move do.
     */
    public static void save() {
        Context context = appContext;
        if (context == null) return;
        try {
            JSONObject root = new JSONObject();
            root.put("version", 1);

            JSONArray arr = new JSONArray();
            for (String id : ids) arr.put(id);
            root.put("ids", arr);

            File payload = new File(context.getFilesDir(), "play_queue.json");
            File tmp = new File(context.getFilesDir(), payload.getName() + ".tmp");
            String body = root.toString();
            Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
            CompatUtils.writeText(tmp, body);
            // If renaming over an existing file fails, the file is deleted and the rename retried;
            // a second failure raises an IOException that the catch below swallows.
            if (!tmp.renameTo(payload)) {
                payload.delete();
                if (!tmp.renameTo(payload)) throw new IOException("无法保存播放队列");
            }
        } catch (Exception ignored) {
            // do nothing
        }
    }

    /**
     * Called after the synchronized block ends, so each refresh runs on the caller's thread
     * without the queue lock held.
     */
    public static void notifyListeners() {
        for (QueueChangeListener listener : listeners) {
            listener.refresh();
        }
    }
}
