package app.chapters;

import app.podcast.Chapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A single cached entry: the parsed chapter list together with the
 * fingerprint of the source episode used to validate the cache
 * the next time it is loaded.
 */
public final class CachedChapters {
	/**
	 * Compared with ChapterLoader.computeCacheKey. A mismatch means these chapters are stale for
	 * the episode.
	 */
	public final int fingerprint;
	@NotNull
	public final List<Chapter> chapters;

	public CachedChapters(int fingerprint, @NotNull List<Chapter> chapters) {
		this.fingerprint = fingerprint;
		this.chapters = chapters;
	}
}
