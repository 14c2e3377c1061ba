/*
 * A single Comparator whose ordering is picked by kind. Kinds 0 and 2 to 6 order chapters by
 * startMs, kind 1 orders map entries by Long value, and kinds 7 and 9 order download groups and
 * podcasts by lower-cased title. Kind 8 orders timeline items by publish time, newest first, and
 * any other kind orders files by modification time. Each branch casts both arguments, so passing
 * the wrong element type for a kind throws ClassCastException.
 */
package app.chapters;

import kotlin.comparisons.ComparisonsKt;
import app.download.ui.DownloadGroup;
import app.episodes.TimelineItem;
import app.podcast.Chapter;
import app.podcast.Podcast;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Comparator whose ordering depends on {@code kind}: chapter start times,
 * map entry values, case-insensitive titles, timeline items (newest first)
 * or file modification times.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object object, Object other) {
        switch (kind) {
            case 0:
                // ChapterLoader.normalizeChapters sorts with kind 0, giving ascending start times,
                // so 90000 comes before 120000.
                return ComparisonsKt.compareValues(((Chapter) object).startMs, ((Chapter) other).startMs);
            case 1:
                // Both entry values must be Long; Kotlin's compareValues puts a null value before
                // any non-null one.
                return ComparisonsKt.compareValues((Long) ((Map.Entry) object).getValue(), (Long) ((Map.Entry) other).getValue());
            case 2:
                return ComparisonsKt.compareValues(((Chapter) object).startMs, ((Chapter) other).startMs);
            case 3:
                return ComparisonsKt.compareValues(((Chapter) object).startMs, ((Chapter) other).startMs);
            case 4:
                return ComparisonsKt.compareValues(((Chapter) object).startMs, ((Chapter) other).startMs);
            case 5:
                return ComparisonsKt.compareValues(((Chapter) object).startMs, ((Chapter) other).startMs);
            case 6:
                return ComparisonsKt.compareValues(((Chapter) object).startMs, ((Chapter) other).startMs);
            case 7: {
                String title = ((DownloadGroup) object).title;
                Locale locale = Locale.getDefault();
                // Titles are lower-cased with the current default locale on every comparison, so
                // "apple" and "Banana" sort as apple, banana, while a plain compareTo would put
                // the uppercase B first.
                String lower = title.toLowerCase(locale);
                String otherTitle = ((DownloadGroup) other).title;
                Locale otherLocale = Locale.getDefault();
                String otherLower = otherTitle.toLowerCase(otherLocale);
                return ComparisonsKt.compareValues(lower, otherLower);
            }
            case 8:
                // Reversed: newest first
                return ComparisonsKt.compareValues(((TimelineItem) other).episode.publishedAt, ((TimelineItem) object).episode.publishedAt);
            case 9: {
                String title = ((Podcast) object).title;
                Locale locale = Locale.getDefault();
                String lower = title.toLowerCase(locale);
                String otherTitle = ((Podcast) other).title;
                Locale otherLocale = Locale.getDefault();
                String otherLower = otherTitle.toLowerCase(otherLocale);
                return ComparisonsKt.compareValues(lower, otherLower);
            }
            default:
                // Ascending modification time puts the oldest file first; File.lastModified
                // returns 0 for a missing file, so such files sort ahead of all others.
                return ComparisonsKt.compareValues(((File) object).lastModified(), ((File) other).lastModified());
        }
    }
}
