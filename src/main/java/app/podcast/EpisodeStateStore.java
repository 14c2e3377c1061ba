/*
 * Keeps one listening record per episode id in memory and mirrors it to episode_states.json in the
 * app files directory. load reads the file once and marks the store loaded even when the file is
 * missing or unreadable, parsing entries through loadStates. getState and markPlayed then work on
 * the same map. markPlayed rewrites one entry and saves the whole map each time via saveStates,
 * which writes a temp file and renames it over the target.
 */
package app.podcast;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import update.CompatUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * 单集粒度的收听状态缓存，持久化到 episode_states.json。
 */
public final class EpisodeStateStore {

    public static final EpisodeStateStore instance = new EpisodeStateStore();

    /**
     * Static, so the map and the loaded flag are shared across the whole process whichever
     * instance is used; insertion order sets the order written back to disk.
     */
    public static final LinkedHashMap<String, EpisodeState> states = new LinkedHashMap<>();
    public static boolean loaded = false;

    private EpisodeStateStore() {}

    public final synchronized void load(Context context) {
        if (loaded) return;
        File payload = new File(context.getFilesDir(), "episode_states.json");
        // A missing file leaves the map empty but still counts as loaded, so later calls skip the
        // disk.
        if (payload.exists()) {
            try {
                loadStates(CompatUtils.readText(payload));
            } catch (Exception ignored) {
                // Any read or parse failure throws away the entries already parsed from this file,
                // so the store starts empty rather than half-filled.
                states.clear();
            }
        }
        loaded = true;
    }

    public static void loadStates(String contentIn) throws JSONException {
        // Blank content or a root without a states array adds nothing and keeps any existing
        // entries.
        if (StringsKt.isBlank(contentIn)) return;
        JSONArray arr = new JSONObject(contentIn).optJSONArray("states");
        if (arr == null) return;

        int n = arr.length();
        for (int i = 0; i < n; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            // Entries without a usable id are skipped, and a later entry with the same id replaces
            // an earlier one; missing numbers read as 0 and a missing played flag as false through
            // the opt getters.
            String id = obj.optString("id");
            Intrinsics.checkNotNull(id);
            if (StringsKt.isBlank(id)) continue;
            states.put(id, new EpisodeState(
                    id,
                    obj.optLong("positionMs"),
                    obj.optLong("durationMs"),
                    obj.optBoolean("played"),
                    obj.optLong("lastPlayedAt")
            ));
        }
    }

    public final synchronized EpisodeState getState(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Returns null when the id has never been recorded.
        EpisodeState episodeState = states.get(id);
        return episodeState;
    }

    public final synchronized void markPlayed(Context context, String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        if (StringsKt.isBlank(id)) return;
        EpisodeState existing = states.get(id);
        // Position and duration are carried over from the existing record, or start at 0 for a new
        // id, and the last-played time is set to now.
        states.put(id, new EpisodeState(
                id,
                existing == null ? 0L : existing.positionMs,
                existing == null ? 0L : existing.durationMs,
                false,
                System.currentTimeMillis()
        ));
        saveStates(context);
    }

    public static void saveStates(Context context) {
        try {
            JSONObject root = new JSONObject();
            root.put("version", 1);

            JSONArray arr = new JSONArray();
            // Written in map insertion order under a root with version 1, using the same keys
            // loadStates reads back.
            for (EpisodeState state : states.values()) {
                JSONObject obj = new JSONObject();
                obj.put("id", state.episodeId);
                obj.put("positionMs", state.positionMs);
                obj.put("durationMs", state.durationMs);
                obj.put("played", state.played);
                obj.put("lastPlayedAt", state.lastPlayedAt);
                arr.put(obj);
            }
            root.put("states", arr);

            File file = new File(context.getFilesDir(), "episode_states.json");
            File tmp = new File(context.getFilesDir(), file.getName() + ".tmp");
            String body = root.toString();
            Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
            CompatUtils.writeText(tmp, body);
            // If renaming over an existing file fails, the target is deleted and the rename tried
            // once more; if that also fails, the IOException is caught below with every other
            // error and the caller is not told.
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) throw new IOException("无法保存收听状态");
            }
        } catch (Exception ignored) {
            // do nothing
        }
    }
}
