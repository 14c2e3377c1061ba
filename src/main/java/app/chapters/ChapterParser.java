/*
 * Scans plain show-notes text for m:ss or h:mm:ss timestamps and turns each into a Chapter whose
 * title is the rest of that line. parse walks every regex match, drops hits inside a URL-like word
 * via isUrl, converts the matched text with PodcastUtils.parseChapterDuration and keeps only the
 * first hit for each start time in an insertion-ordered map. The survivors are sorted with
 * SortComparator(5) and cut to the limit, and blank titles get a 1-based fallback name from their
 * sorted position.
 */
package app.chapters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.feed.PodcastUtils;
import app.podcast.Chapter;
import app.podcast.ChapterSource;

/**
 * 从 show notes 纯文本中提取时间戳章节。
 * 遍历全部时间戳匹配、跳过 URL 内命中、同一时刻去重，空标题按序号补为"第 N 章"。
 */
public abstract class ChapterParser {

    /**
     * The limit is applied after sorting, so the first 500 chapters in sorted order are kept, not
     * the first 500 found in the text.
     */
    private static final int MAX_CHAPTERS = 500;
    /**
     * Titles are cut to this many chars with take, so longer text is truncated, never rejected.
     */
    private static final int MAX_TITLE_LENGTH = 80;

    // m:ss 或 h:mm:ss，前后不紧贴数字或冒号
    public static final Regex timestampPattern =
            new Regex("(?<![\\d:])(?:\\d{1,2}:)?\\d{1,2}:\\d{2}(?![\\d:])");

    // 标题开头要去掉的分隔符
    public static final char[] separators = {
            '-', '\u2013', '\u2014', '|', '\u00b7', '\uff1a', ':',
            '\u3001', ')', '\uff09', ']', '\u3011', '\u00bb', '\u203a', '/'
    };

    /** 从纯文本中提取时间戳章节列表。 */
    public static List parse(CharSequence textIn) {
        // Null input becomes an empty string, so the blank check below returns the shared empty
        // list for both null and whitespace-only text.
        String text = textIn == null ? "" : textIn.toString();
        if (StringsKt.isBlank(text)) {
            return EmptyList.INSTANCE;
        }

        // Keyed by start time, so a later timestamp at the same moment is ignored; the first one
        // found, with its title, wins.
        LinkedHashMap<Long, Chapter> byMs = new LinkedHashMap<>();

        Iterator it = timestampPattern.findAll(text, 0).iterator();
        while (it.hasNext()) {
            MatchResult hit = (MatchResult) it.next();
            int start = hit.getRange().getFirst();
            // The range's last index is inclusive, so one is added to get an exclusive end for the
            // URL check and the title scan.
            int end = hit.getRange().getLast() + 1;
            if (isUrl(text, start, end)) continue;
            Long startMs = PodcastUtils.parseChapterDuration(hit.getValue());
            // A match the converter rejects is skipped without affecting the others.
            if (startMs == null) continue;
            long ms = startMs;
            if (byMs.containsKey(ms)) continue;

            // Title = rest of this line, with separators stripped from the
            // front. If empty, the title will be filled as "第 N 章" after sort.
            int lineEnd = end;
            // Stops at the first newline or at the end of text; a trailing carriage return is
            // removed by the trim below.
            while (lineEnd < text.length() && text.charAt(lineEnd) != '\n') {
                lineEnd++;
            }
            String title;
            if (end < lineEnd) {
                String raw = StringsKt.trim((CharSequence) text.substring(end, lineEnd)).toString();
                String trimmed = raw;
                // Strips separator chars one at a time and trims after each, so "1:05 - | Intro"
                // yields "Intro"; a line made only of separators ends as an empty title.
                while (trimmed.length() > 0) {
                    char ch = trimmed.charAt(0);
                    if (!ArraysKt.contains(separators, ch)) break;
                    trimmed = StringsKt.trim((CharSequence) trimmed.substring(1)).toString();
                }
                title = StringsKt.take(trimmed, MAX_TITLE_LENGTH);
            } else {
                title = "";
            }

            byMs.put(ms, new Chapter(ms, title, ChapterSource.SHOW_NOTES));
        }

        Collection<Chapter> values = byMs.values();
        Iterable sorted = CollectionsKt.take(
                CollectionsKt.sortedWith(values, new SortComparator(5)), MAX_CHAPTERS);
        ArrayList<Chapter> out = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        int nextIndex = 0;
        for (Object element : sorted) {
            int index = nextIndex;
            nextIndex++;
            // Guards the int counter against wrapping negative, as Kotlin's indexed iteration
            // does.
            if (index < 0) CollectionsKt.throwIndexOverflow();
            Chapter chapter = (Chapter) element;
            if (StringsKt.isBlank(chapter.title)) {
                int visibleIndex = index + 1;
                // Example: the third chapter in sorted order with an empty title becomes "第 3 章";
                // titles that have text keep it.
                chapter = Chapter.withTitle(chapter, "第 " + visibleIndex + " 章");
            }
            out.add(chapter);
        }
        return out;
    }

    public static boolean isUrl(String text, int start, int end) {
        int wordStart = start;
        while (wordStart > 0 && !PodcastUtils.isWhitespaceOrSpace(text.charAt(wordStart - 1))) wordStart--;
        int wordEnd = end;
        while (wordEnd < text.length() && !PodcastUtils.isWhitespaceOrSpace(text.charAt(wordEnd))) wordEnd++;
        String around = text.substring(wordStart, wordEnd);
        return StringsKt.contains(around, "://", false) || StringsKt.startsWith(around, "www.", true);
    }
}
