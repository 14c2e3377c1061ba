package app.chapters;

import android.content.Context;

import app.podcast.Chapter;
import app.podcast.ChapterSource;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import update.CompatUtils;

/**
 * Persists the resolved chapter list per episode to {@code chapters.json}.
 * Mirrors the in-memory cache in {@link ChapterLoader}: each entry stores
 * the parsed chapters together with a fingerprint of the source episode,
 * so stale data can be told apart when the episode's inputs change.
 *
 * <ul>
 *   <li>{@link #load} is lazy — parsed on the first request for chapters.</li>
 *   <li>{@link #save} writes a {@code .tmp} file first and then renames it.</li>
 * </ul>
 */
public final class ChapterCache {

	/**
	 * Shared instance. The synchronized methods lock on this object, while the entries and loaded
	 * fields are static.
	 */
	static public final ChapterCache instance = new ChapterCache();

	/**
	 * Cap on persisted entries. Past this, the oldest entries are evicted
	 * in insertion order on store.
	 */
	static private final int MAX_CACHE_ENTRIES = 3000;

	/**
	 * In-memory entries; insertion order decides which entries are evicted first.
	 */
	static public final LinkedHashMap<String, CachedChapters> entries = new LinkedHashMap<>();

	/**
	 * Set before the file is read, so a missing or corrupt file is not read again in this process.
	 */
	static public boolean loaded;

	// ── Public API ────────────────────────────────────────────────────────

	/**
	 * Loads persisted chapter cache from chapters.json. Safe to call multiple times.
	 */
	public synchronized void load(@NotNull Context context) {
		if (loaded) return;
		loaded = true;

		File dir  = context.getFilesDir();
		File file = new File(dir, "chapters.json");
		if (!file.exists()) return;

		// Any parse failure clears entries, so a partly read file never leaves partial data
		// behind.
		try {
			String raw = CompatUtils.readText(file);
			JSONObject root = new JSONObject(raw);
			JSONArray arr = root.optJSONArray("entries");
			if (arr == null) return;

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj == null) continue;
				String id = obj.optString("id");
				// Entries with a blank id are skipped. A missing chapters array still gives an
				// entry, with an empty list.
				if (StringsKt.isBlank(id)) continue;

				JSONArray chaptersArr = obj.optJSONArray("chapters");
				if (chaptersArr == null) chaptersArr = new JSONArray();
				List<Chapter> chapters = new ArrayList<>(chaptersArr.length());
				for (int j = 0; j < chaptersArr.length(); j++) {
					JSONObject chapterJson = chaptersArr.optJSONObject(j);
					if (chapterJson == null) continue;
					// Missing fields take the optLong/optString defaults. Unrecognised source
					// names become SHOW_NOTES.
					long       startMs = chapterJson.optLong("startMs");
					String     title   = chapterJson.optString("title");
					String     sourceName  = chapterJson.optString("source");
					ChapterSource source  = parseSource(sourceName);
					chapters.add(new Chapter(startMs, title, source));
				}

				// A repeated id overwrites the earlier value but keeps the earlier position in
				// insertion order.
				entries.put(id, new CachedChapters(obj.optInt("fingerprint"), chapters));
			}
		} catch (Exception ignored) {
			// Corrupt file — start fresh
			entries.clear();
		}
	}

	/**
	 * Replaces the cache with the given snapshot and persists it to disk.
	 * Enforces capacity by evicting oldest entries.
	 */
	public synchronized void store(@NotNull Context context, @NotNull LinkedHashMap<String, Pair<Integer, List<Chapter>>> snapshot) {
		// The snapshot replaces everything, and its iteration order becomes the eviction order.
		entries.clear();
		for (Map.Entry<String, Pair<Integer, List<Chapter>>> e : snapshot.entrySet()) {
			entries.put(e.getKey(), new CachedChapters(e.getValue().getFirst().intValue(), e.getValue().getSecond()));
		}
		// Removes from the head until at most 3000 remain. For example, 3005 entries drops the
		// first 5.
		while (entries.size() > MAX_CACHE_ENTRIES) {
			String oldest = entries.keySet().iterator().next();
			if (oldest == null) break;
			entries.remove(oldest);
		}
		save(context);
	}

	public synchronized Map<String, CachedChapters> snapshot() {
		return MapsKt.toMap(entries);
	}

	// ── Persistence ───────────────────────────────────────────────────────

	static public void save(@NotNull Context context) {
		try {
			JSONObject root = new JSONObject();
			root.put("version", 1);

			JSONArray arr = new JSONArray();
			for (Map.Entry<String, CachedChapters> e : entries.entrySet()) {
				String          id     = e.getKey();
				CachedChapters record = e.getValue();
				JSONArray chaptersArr = new JSONArray();
				for (Chapter chapter : record.chapters) {
					JSONObject obj = new JSONObject();
					obj.put("startMs", chapter.startMs);
					obj.put("title",   chapter.title);
					obj.put("source",  chapter.source.name());
					chaptersArr.put(obj);
				}

				JSONObject entry = new JSONObject();
				entry.put("id",          id);
				entry.put("fingerprint", record.fingerprint);
				entry.put("chapters",    chaptersArr);
				arr.put(entry);
			}
			root.put("entries", arr);

			// Writing to a .tmp file and then renaming it means a failed write leaves the previous
			// chapters.json untouched.
			File targetFile = new File(context.getFilesDir(), "chapters.json");
			File tmpFile    = new File(context.getFilesDir(), "chapters.json.tmp");
			CompatUtils.writeText(tmpFile, root.toString());
			// Fallback: delete the target and rename once more. The result of the second attempt
			// is ignored.
			if (!tmpFile.renameTo(targetFile)) {
				// rename failed — drop the old file and retry
				targetFile.delete();
				tmpFile.renameTo(targetFile);
			}
		} catch (Exception ignored) {
			// Persistence is best-effort
		}
	}

	/**
	 * Unknown or empty names map to SHOW_NOTES rather than throwing the way valueOf would.
	 */
	static public ChapterSource parseSource(@NotNull String name) {
		for (ChapterSource value : ChapterSource.values()) {
			if (Intrinsics.areEqual(value.name(), name)) {
				return value;
			}
		}
		return ChapterSource.SHOW_NOTES;
	}
}
