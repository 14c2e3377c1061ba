/*
 * Tests, run under Robolectric, of chapter loading's building blocks. They cover the millisecond
 * values and rejections of PodcastUtils.parseChapterDuration, and how
 * ChapterLoader.normalizeChapters and ChapterParser.parse order, dedupe and name chapters. They
 * also check how ChapterLoader persists its cache to chapters.json and keys cached lists by the
 * episode's URLs. Results are compared as the one-line strings ChapterSourcesTest.describe builds,
 * so a mismatch shows the whole chapter list at once.
 */
package app.chapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.feed.PodcastUtils;
import app.podcast.Chapter;
import app.podcast.ChapterSource;
import app.podcast.Episode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the chapter job rests on: timestamp bounds, normalising, and the cache fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class ChapterRulesTest {

    @Test
    public void timestampParsingBounds() {
        // 5 min 30 s is 330 s, so 330,000 ms.
        assertEquals(Long.valueOf(330_000), PodcastUtils.parseChapterDuration("05:30"));
        // The spaces are trimmed, and 1 h 2 min 3.45 s is 3,723.45 s, so 3,723,450 ms.
        assertEquals(Long.valueOf(3_723_450), PodcastUtils.parseChapterDuration(" 1:02:03.45 "));
        // 600 minutes (36,000 s) is accepted in the two-field form, while "601:00" below is not.
        assertEquals(Long.valueOf(36_000_000), PodcastUtils.parseChapterDuration("600:00"));
        // 23:59:59 is 86,399 s, the last three-field time accepted; "24:00:00" below returns null.
        assertEquals(Long.valueOf(86_399_000), PodcastUtils.parseChapterDuration("23:59:59"));
        // Each of these must give null: too many minutes or hours, a 60 in the minute or second
        // place, four fields, four fraction digits, non-digits, empty and null.
        for (String bad : new String[]{"601:00", "24:00:00", "00:60", "1:60:00", "1:2:3:4", "12:34.5678", "ab:cd", "", null}) {
            assertNull(bad, PodcastUtils.parseChapterDuration(bad));
        }
        // In show notes a time inside a URL or glued to more digits/colons is no chapter.
        String notes = "见 https://x.cn/a?t=12:34 与 www.x.cn/12:35\n3:00:00:00 非法\n1:02:03 - 结尾";
        // Of the three times only "1:02:03" becomes a chapter: 3,723,000 ms, with the " - "
        // separator stripped from its title.
        assertEquals("3723000 结尾 SHOW_NOTES", ChapterSourcesTest.describe(ChapterParser.parse(notes)));
    }

    @Test
    public void normalisingSortsDropsDuplicatesAndNamesUntitled() {
        // The output is sorted by start. The first chapter at 10,000 (A) wins over C, the negative
        // start is dropped, and the blank title takes its 1-based position, the third, as "第 3 章".
        assertEquals("5000 B RSS | 10000 A RSS | 20000 第 3 章 RSS", ChapterSourcesTest.describe(ChapterLoader.normalizeChapters(Arrays.asList(
                new Chapter(10_000, "A", ChapterSource.RSS), new Chapter(5_000, "B", ChapterSource.RSS),
                new Chapter(10_000, "C", ChapterSource.RSS), new Chapter(-1, "D", ChapterSource.RSS),
                new Chapter(20_000, " ", ChapterSource.RSS)))));
        // Parsing applies the same rules: the untitled 00:10 becomes the second chapter by
        // position, the repeated 00:10 is dropped, and the "| " before C is stripped.
        assertEquals("5000 B SHOW_NOTES | 10000 第 2 章 SHOW_NOTES | 20000 C SHOW_NOTES",
                ChapterSourcesTest.describe(ChapterParser.parse("00:10\n00:05 B\n00:10 又一次\n00:20 | C")));
    }

    /**
     * Only the audio and chapters URLs vary; guid "g" and title "t" are the same in every episode
     * built here.
     */
    static Episode episode(String audioUrl, String chaptersUrl) {
        return new Episode("g", "t", "", 0, 0, audioUrl, "", "", chaptersUrl, "", Collections.emptyList(), 0, "");
    }

    @Test
    public void cacheIsWrittenAndAChangedEpisodeMissesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Server is not a @Rule here, so the singletons are reset by hand before the first
        // request.
        TestSupport.reset();
        TestSupport.Server server = new TestSupport.Server();
        server.serve("/ch.json", "{\"chapters\":[{\"startTime\":3,\"title\":\"甲\"}]}");
        Episode episode = episode(server.url("/ep.mp3"), server.url("/ch.json"));
        assertEquals("3000 甲 RSS", ChapterSourcesTest.describe(ChapterSourcesTest.request(context, episode)));
        // Closing the server means a later answer can only come from the cache.
        server.close();
        File file = new File(context.getFilesDir(), "chapters.json");
        assertTrue(file.isFile());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("甲"));

        // After a restart the first load merges chapters.json: the episode is then answered from it
        // without its server.
        TestSupport.reset();
        // After the reset the in-memory cache is empty, until something loads chapters.json.
        assertNull(ChapterLoader.getCachedChapters(episode));
        // A request for an unrelated episode with no chapters URL is enough to trigger the first
        // load that merges the file.
        ChapterSourcesTest.request(context, episode(server.url("/other.mp3"), ""));
        assertNotNull(ChapterLoader.getCachedChapters(episode));
        assertEquals("3000 甲 RSS", ChapterSourcesTest.describe(ChapterSourcesTest.request(context, episode)));

        // Another chapters URL changes the fingerprint: the cached list is not used for it.
        Episode changed = episode(server.url("/ep.mp3"), server.url("/other.json"));
        assertNull(ChapterLoader.getCachedChapters(changed));
        // The changed episode misses the cache, and with the server closed its /other.json cannot
        // be fetched, so the list comes back empty.
        assertEquals("", ChapterSourcesTest.describe(ChapterSourcesTest.request(context, changed)));
    }
}
