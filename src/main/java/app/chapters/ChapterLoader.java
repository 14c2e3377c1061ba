package app.chapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.feed.AppUtils;
import app.feed.PodcastUtils;
import app.image.UiTask;
import app.podcast.Chapter;
import app.podcast.Episode;
import app.task.ChapterDelivery;
import app.util.HashUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves chapter markers for an episode.
 *
 * Strategy (in priority order):
 *   1. Downloaded audio file (MP3/FLAC/Ogg/MP4) — parse the chapter tags
 *      directly from the file.
 *   2. RSS inline chapters — from the {@code <podcast:chapters>} element in the
 *      feed. In-memory path, no network needed.
 *   3. Podcasting 2.0 chapters JSON — fetch the {@code chaptersUrl} file.
 *   4. Podcasting 2.0 transcript — fetch the {@code transcriptUrl}.
 *   5. Description parse — look for timestamp patterns in the description
 *      fields.
 *   6. No chapters found — the result is empty.
 *
 * Results are cached by audioUrl in a lock-guarded HashMap, each with a
 * fingerprint of the episode's chapter inputs. The cache is persisted across
 * app restarts by {@link ChapterCache} (chapters.json). A pending-listener map
 * prevents duplicate fetches for the same episode.
 */
public abstract class ChapterLoader {

	/**
	 * A single thread means loads run one at a time in submission order. The first task also
	 * performs the disk preload.
	 */
	static public final ExecutorService executor =
			Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
	static public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Guards cache and pending. loaded is written under this lock but also read without it.
	 */
	static public final Object lock = new Object();

	/**
	 * In-memory chapter cache keyed by audioUrl; each value pairs the
	 * fingerprint with the chapters.
	 */
	static public final HashMap<String, Pair<Integer, List<Chapter>>> cache = new LinkedHashMap<>();

	/**
	 * Waiter list: registered before a fetch completes; notified on
	 * the main thread once resolved. Keyed by audioUrl.
	 */
	static public final HashMap<String, List<Function1>> pending = new HashMap<>();

	/**
	 * Volatile so that a write made on the loader thread is seen by the unlocked checks in
	 * requestChapters and preloadCache.
	 */
	static public volatile boolean loaded = false;

	// ── Public API ────────────────────────────────────────────────────────────

	/**
	 * Returns the cached chapters if their fingerprint still matches the
	 * episode; otherwise returns null.
	 */
	@Nullable
	static public List<Chapter> getCachedChapters(@NotNull Episode episode) {
		String audioUrl = episode.audioUrl;
		if (StringsKt.isBlank(audioUrl)) return null;
		// Computed outside the lock because it queries DownloadManager.
		int fingerprint = computeCacheKey(episode);
		synchronized (lock) {
			Pair<Integer, List<Chapter>> record = cache.get(audioUrl);
			if (record != null) {
				// A fingerprint mismatch returns null rather than the stale chapters.
				return record.getFirst().intValue() == fingerprint ? record.getSecond() : null;
			}
		}
		return null;
	}

	/**
	 * Loads chapters for the given episode. The callback receives a
	 * non-null list of chapters (may be empty if nothing was found).
	 * Delivery always happens on the main thread.
	 */
	static public void requestChapters(@NotNull Context context, Episode episode, Function1 callback) {
		String audioUrl = episode.audioUrl;
		// A blank audioUrl is answered at once on the main thread, and nothing is cached or queued
		// for it.
		if (StringsKt.isBlank(audioUrl)) {
			mainHandler.post(new UiTask(1, callback));
			return;
		}

		int fingerprint = computeCacheKey(episode);

		synchronized (lock) {
			Pair<Integer, List<Chapter>> record = cache.get(audioUrl);
			// Cache hits are served only after the persisted cache has been merged. Before that,
			// every request goes through a load task.
			if (loaded) {
				if (record != null && record.getFirst().intValue() == fingerprint) {
					List<Chapter> chapters = record.getSecond();
					mainHandler.post(new ChapterDelivery(callback, 1, chapters));
					return;
				}
			}
			// Deduplication: later callers join the existing waiter list and receive the result
			// computed with the first caller's fingerprint. Only the first caller schedules a
			// task.
			List<Function1> waiters = pending.get(audioUrl);
			if (waiters != null) {
				waiters.add(callback);
				return;
			}
			List<Function1> fresh = new ArrayList<>();
			fresh.add(callback);
			pending.put(audioUrl, fresh);
		}
		// The application context keeps the queued task from holding on to an Activity.
		Context appContext = context.getApplicationContext();
		executor.execute(new ChapterLoadTask(appContext, episode, fingerprint, audioUrl, 0));
	}

	// ── Helpers ───────────────────────────────────────────────────────────────

	/**
	 * Cache fingerprint for the in-memory map. Covers:
	 *
	 * <ul>
	 *   <li>The 5 chapter-relevant fields of the episode.</li>
	 *   <li>The episode's download state, which can change the chapter source.</li>
	 * </ul>
	 */
	static public int computeCacheKey(@NotNull Episode episode) {
		// Covers every input a chapter source reads, so a change in any of them invalidates the
		// cached result.
		int result = episode.descriptionHtml.hashCode() * 31;
		result = HashUtils.combine(episode.description, result, 31);
		result = HashUtils.combine(episode.chaptersUrl, result, 31);
		result = HashUtils.combine(episode.transcriptUrl, result, 31);
		result = episode.inlineChapters.hashCode() + result;
		String audioUrl = episode.audioUrl;
		DownloadTask task = DownloadManager.getTask(audioUrl);
		// Starting, finishing or resizing a download changes the fingerprint, which lets the
		// downloaded file be tried as a source.
		if (task != null) {
			result = 31 * result + task.status.ordinal();
			// A long is folded to an int by XOR-ing its two halves. For example, 4294967301 (2^32
			// + 5) becomes 5 ^ 1 = 4.
			result = 31 * result + (int) (task.totalBytes ^ (task.totalBytes >>> 32));
			result = 31 * result + (int) (task.completedAt ^ (task.completedAt >>> 32));
		}
		return result;
	}

	static public void preloadCache(@NotNull Context context) {
		// Unlocked fast path. ChapterCache.load guards itself, so a race only repeats the merge.
		if (loaded) return;
		ChapterCache.instance.load(context);
		Map<String, CachedChapters> snapshot = ChapterCache.instance.snapshot();
		synchronized (lock) {
			for (Map.Entry<String, CachedChapters> e : snapshot.entrySet()) {
				// Results already computed in this process take precedence over persisted ones.
				if (!cache.containsKey(e.getKey())) {
					cache.put(e.getKey(), new Pair<>(e.getValue().fingerprint, e.getValue().chapters));
				}
			}
			loaded = true;
		}
	}

	/**
	 * The copy is made under the lock and written outside it. The snapshot follows the cache's
	 * insertion order, which store then treats as oldest-first when evicting.
	 */
	static public void persistCache(@NotNull Context context) {
		LinkedHashMap<String, Pair<Integer, List<Chapter>>> snapshot;
		synchronized (lock) {
			snapshot = new LinkedHashMap<String, Pair<Integer, List<Chapter>>>(MapsKt.mapCapacity(cache.size()));
			for (Map.Entry<String, Pair<Integer, List<Chapter>>> e : cache.entrySet()) {
				snapshot.put(e.getKey(), e.getValue());
			}
		}
		ChapterCache.instance.store(context, snapshot);
	}

	/**
	 * Sources are tried in order, and the first non-empty list wins after being normalized. The
	 * result is always non-null.
	 */
	static public List<Chapter> loadChapters(@NotNull Episode episode) {
		// 1. Downloaded audio file
		String audioUrl = episode.audioUrl;
		File audioFile = null;
		if (!StringsKt.isBlank(audioUrl)) {
			DownloadTask task = DownloadManager.getTask(audioUrl);
			if (task != null && task.status == DownloadStatus.COMPLETED) {
				audioFile = new File(task.filePath);
				// A completed task whose file no longer exists is treated as not downloaded.
				if (!audioFile.isFile()) {
					audioFile = null;
				}
			}
		}

		List<Chapter> fromAudio = null;
		if (audioFile != null && audioFile.isFile()) {
			try (RandomAccessFile raf = new RandomAccessFile(audioFile, "r")) {
				long fileSize = raf.length();
				// Needs at least 8 bytes because the MP4 check reads the box type from bytes 4–7.
				if (fileSize >= 8) {
					byte[] header = PodcastUtils.readBytesAt(raf, 0L, 8);
					if (PodcastUtils.startsWithAscii(header, "ID3")) {
						fromAudio = PodcastUtils.readId3Chapters(raf);
					} else if (PodcastUtils.startsWithAscii(header, "fLaC")) {
						// Walk the metadata blocks (within the first 4 MiB) up to the VORBIS_COMMENT block (type 4)
						long limit = raf.length();
						// The metadata walk is limited to the first 4194304 bytes (4 MiB).
						if (limit > 4194304L) {
							limit = 4194304L;
						}
						// Starts after the 4-byte "fLaC" marker. Each block header is 1 byte of
						// flags (high bit marks the last block, low 7 bits give the type) followed
						// by a 24-bit big-endian length. For example, 0x84 00 01 00 is the last
						// block, type 4, 256 bytes long.
						long offset = 4L;
						boolean last;
						do {
							long dataStart = 4 + offset;
							if (dataStart > limit) {
								break;
							}
							byte[] blockHeader = PodcastUtils.readBytesAt(raf, offset, 4);
							byte flags = blockHeader[0];
							last = (flags & 0x80) != 0;
							int blockType = flags & 0x7f;
							int blockLength = (blockHeader[1] & 0xff) << 16 | (blockHeader[2] & 0xff) << 8
									| blockHeader[3] & 0xff;
							// The block is used only if all of its data lies within the limit.
							if (blockType == 4 && blockLength > 0 && blockLength + dataStart <= limit) {
								fromAudio = PodcastUtils.parseVorbisChapters(
										PodcastUtils.readBytesAt(raf, dataStart, blockLength), 0);
								break;
							}
							// The next header follows the data. The walk stops at the last-block
							// flag or when a header would pass the limit.
							offset = blockLength + dataStart;
						} while (!last);
					} else if (PodcastUtils.startsWithAscii(header, "OggS")) {
						fromAudio = PodcastUtils.readVorbisTags(raf);
					} else if (new String(header, 4, 4, Charsets.US_ASCII).equals("ftyp")) {
						fromAudio = PodcastUtils.readMp4Chapters(raf);
					}
				}
				// 其他格式没有可读的章节，继续尝试下一个来源。
			} catch (Exception ignored) {
				// IO/解析错误——转到下一个来源。
			}
			// An empty result from the file counts as no result, so lower-priority sources are
			// still tried.
			if (fromAudio != null && fromAudio.isEmpty() == true) {
				fromAudio = null;
			}
		}
		if (fromAudio != null) return normalizeChapters(fromAudio);

		// 2. Embedded inline chapters from RSS <podcast:chapters> tag
		List<Chapter> inline = episode.inlineChapters;
		if (!inline.isEmpty()) return normalizeChapters(inline);

		// 3. Podcasting 2.0 chapters JSON file
		List<Chapter> fromJson = null;
		String chaptersJson = AppUtils.fetchText(episode.chaptersUrl);
		if (chaptersJson != null) {
			try {
				List<Chapter> result = AppUtils.parseChapters(chaptersJson);
				fromJson = result;
			} catch (Exception ignored) {
				// A parse failure is treated the same as an empty file.
				fromJson = EmptyList.INSTANCE;
			}
		} else {
			fromJson = EmptyList.INSTANCE;
		}
		if (fromJson == null || fromJson.isEmpty()) {
			fromJson = null;
		}
		if (fromJson != null) return normalizeChapters(fromJson);

		// 4. Podcasting 2.0 transcript file
		List<Chapter> fromTranscript = EmptyList.INSTANCE;
		String transcript = AppUtils.fetchText(episode.transcriptUrl);
		if (transcript != null) {
			try {
				fromTranscript = AppUtils.parseVttCues(transcript);
			} catch (Exception ignored) {
				fromTranscript = EmptyList.INSTANCE;
			}
		} else {
			fromTranscript = EmptyList.INSTANCE;
		}
		if (fromTranscript != null && !fromTranscript.isEmpty()) {
			if (fromTranscript.isEmpty()) {
				fromTranscript = null;
			}
			if (fromTranscript != null) return normalizeChapters(fromTranscript);
		}

		// 5. Description parse
		List<Chapter> fromDesc = ChapterParser.parse(episode.description);
		if (fromDesc.isEmpty()) {
			fromDesc = ChapterParser.parse(episode.descriptionHtml);
		}
		if (!fromDesc.isEmpty()) return normalizeChapters(fromDesc);

		// 6. No chapters from any source
		return EmptyList.INSTANCE;
	}

	/**
	 * Drops negative and duplicate start times, sorts by start time, keeps at
	 * most 500 entries and gives untitled chapters a numbered title.
	 */
	static public List<Chapter> normalizeChapters(List<Chapter> chapters) {
		if (chapters.isEmpty()) return EmptyList.INSTANCE;

		// The first chapter seen for a start time wins. For example, [10 s A, 5 s B, 10 s C, -1 D]
		// becomes B at 5 s, then A at 10 s.
		LinkedHashMap<Long, Chapter> unique = new LinkedHashMap<>();
		for (Chapter chapter : chapters) {
			long startMs = chapter.startMs;
			if (startMs >= 0 && !unique.containsKey(startMs)) {
				unique.put(chapter.startMs, chapter);
			}
		}

		Collection<Chapter> valuesCollection = unique.values();
		Iterable<Chapter> sorted = CollectionsKt.sortedWith(valuesCollection, new SortComparator(0));

		// The cap is applied after sorting, so the earliest 500 chapters are kept.
		Iterable<Chapter> capped = CollectionsKt.take(sorted, 500);

		List<Chapter> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(capped, 10));
		int index = 0;
		for (Chapter chapter : capped) {
			int i = index++;
			if (i < 0) CollectionsKt.throwIndexOverflow();
			Chapter normalized = chapter;
			if (StringsKt.isBlank(normalized.title)) {
				StringBuilder sb = new StringBuilder();
				// Numbered by one-based position after sorting, so the third chapter gets number
				// 3.
				sb.append("第 ").append(i + 1).append(" 章");
				String title = sb.toString();
				normalized = Chapter.withTitle(normalized, title);
			}
			result.add(normalized);
		}
		return result;
	}
}
