/*
 * Immutable chapter value holding a start time in milliseconds, a non-null title and the source it
 * came from, with field-wise equality and a helper that copies a chapter under a new title.
 */
package app.podcast;

import app.util.HashUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * 单个章节。
 */
public final class Chapter {
    public final long startMs;
    public final String title;
    public final ChapterSource source;

    public Chapter(long startMs, String title, ChapterSource source) {
        // The title must be non-null and a null fails here at once; source is not checked.
        Intrinsics.checkNotNullParameter(title, "title");
        this.startMs = startMs;
        this.title = title;
        this.source = source;
    }

    /**
     * Returns a new instance instead of changing the argument; startMs and source are carried over
     * unchanged.
     */
    public static Chapter withTitle(Chapter chapter, String title) {
        ChapterSource source = chapter.source;
        Intrinsics.checkNotNullParameter(title, "title");
        return new Chapter(chapter.startMs, title, source);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chapter)) return false;
        Chapter chapter = (Chapter) o;
        if (startMs != chapter.startMs) return false;
        if (!Intrinsics.areEqual(title, chapter.title)) return false;
        if (source != chapter.source) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return HashUtils.combine(title,
                (((int) (startMs ^ (startMs >>> 32))) * 31), 31) + source.hashCode();
    }

    @Override
    public final String toString() {
        return "Chapter(startMs=" + startMs + ", title=" + title + ", source=" + source + ")";
    }
}
