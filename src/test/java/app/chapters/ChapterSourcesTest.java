/*
 * End-to-end chapter tests that serve a feed and hand-built audio files from TestSupport.Server,
 * then load chapters the way the app does. subscribe parses the feed with PodcastUtils.fetchFeed
 * and stores it, and download waits until the download's chapter job has cached chapters. request
 * feeds ChapterLoader.requestChapters into an AtomicReference and waits for it. The last tests
 * open the episode sheet or the player's chapter list and check where playback starts, or which
 * error toast a timestamp link shows.
 */
package app.chapters;

import static app.TestSupport.click;
import static app.TestSupport.dialog;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.content.EpisodeLinkSpan;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.feed.PodcastUtils;
import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.podcast.Chapter;
import app.podcast.Episode;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;
import app.ui.listeners.DescriptionDialogs;
import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;
import com.github.torletra.ui.player.PlayerActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Chapters and timestamp links: every chapter source through ChapterLoader as the app asks for
 * it, from a feed and files served on 127.0.0.1, and a show-notes link that plays from its time.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterSourcesTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    final Context context = RuntimeEnvironment.getApplication();

    // ── Files the test writes byte by byte ──────────────────────────────────

    /** MP3 with an ID3v2.3 tag holding one CHAP frame (with a TIT2 title) per chapter. */
    static byte[] mp3(long[] starts, String[] titles) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 0; i < starts.length; i++) {
            byte[] title = titles[i].getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The CHAP element ID: "ch0", "ch1", … with a terminating zero byte.
            body.writeBytes(("ch" + i + "\0").getBytes(StandardCharsets.US_ASCII));
            // Start and end times in ms; each chapter ends 1,000 ms after its start.
            body.writeBytes(be((int) starts[i]));
            body.writeBytes(be((int) starts[i] + 1000));
            // Offsets of all-ones bytes, which ID3 CHAP frames use to mean the times above apply.
            body.writeBytes(be(-1));
            body.writeBytes(be(-1));
            body.writeBytes(ascii("TIT2"));
            // The TIT2 size counts the title plus one byte for the encoding byte 3, which follows
            // the two zero flag bytes.
            body.writeBytes(be(title.length + 1));
            body.writeBytes(new byte[]{0, 0, 3});
            body.writeBytes(title);
            frames.writeBytes(ascii("CHAP"));
            // The frame size is written plain big-endian, not 7 bits per byte; the long-title test
            // depends on this.
            frames.writeBytes(be(body.size()));
            frames.writeBytes(new byte[]{0, 0});
            frames.writeBytes(body.toByteArray());
        }
        int size = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // "ID3", version 3.0, no flags, then the tag size at 7 bits per byte. For example, a size
        // of 300 is written as 0, 0, 2, 44, since 2·128 + 44 = 300.
        out.writeBytes(new byte[]{'I', 'D', '3', 3, 0, 0,
                (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        out.writeBytes(frames.toByteArray());
        out.writeBytes(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0});
        out.writeBytes(new byte[512]);
        return out.toByteArray();
    }

    /** FLAC with STREAMINFO and a VORBIS_COMMENT block of CHAPTERxxx / CHAPTERxxxNAME comments. */
    static byte[] flac(String... comments) {
        ByteArrayOutputStream vorbis = new ByteArrayOutputStream();
        // The vendor string: its 4-byte little-endian length, then "test".
        vorbis.writeBytes(le(4));
        vorbis.writeBytes(ascii("test"));
        // The comment count, then each comment as a little-endian length and its UTF-8 bytes.
        vorbis.writeBytes(le(comments.length));
        for (String c : comments) {
            byte[] b = c.getBytes(StandardCharsets.UTF_8);
            vorbis.writeBytes(le(b.length));
            vorbis.writeBytes(b);
        }
        int len = vorbis.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ascii("fLaC"));
        // STREAMINFO block header (type 0, not last, length 34), followed by 34 zero bytes.
        out.writeBytes(new byte[]{0, 0, 0, 34});
        out.writeBytes(new byte[34]);
        // 0x84 is the last-block flag 0x80 plus type 4 (VORBIS_COMMENT), followed by a 24-bit
        // big-endian length.
        out.writeBytes(new byte[]{(byte) 0x84, (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.writeBytes(vorbis.toByteArray());
        out.writeBytes(new byte[256]);
        return out.toByteArray();
    }

    /**
     * MP4 with ftyp and moov/udta/chpl: version and flags, in version 1 four reserved bytes, a count
     * byte, then 100 ns times and titles.
     */
    static byte[] mp4(int version, long[] starts, String[] titles) {
        ByteArrayOutputStream chpl = new ByteArrayOutputStream();
        // Version 1 adds four reserved bytes after version and flags, which moves the count byte
        // from offset 4 to offset 8.
        chpl.writeBytes(version == 1 ? new byte[]{1, 0, 0, 0, 0, 0, 0, 0} : new byte[]{0, 0, 0, 0});
        chpl.write(starts.length);
        for (int i = 0; i < starts.length; i++) {
            // ms × 10,000 gives 100 ns units. 1,500,000 ms becomes 15,000,000,000 units, above
            // 2^32, so the time is written as a high word and a low word.
            long units = starts[i] * 10000;
            chpl.writeBytes(be((int) (units >>> 32)));
            chpl.writeBytes(be((int) units));
            byte[] t = titles[i].getBytes(StandardCharsets.UTF_8);
            // Each title is preceded by a single length byte.
            chpl.write(t.length);
            chpl.writeBytes(t);
        }
        byte[] chplBox = box("chpl", chpl.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ftyp payload: major brand "M4A ", minor version 0, compatible brand "isom".
        out.writeBytes(box("ftyp", concat(ascii("M4A "), be(0), ascii("isom"))));
        out.writeBytes(box("moov", box("udta", chplBox)));
        out.writeBytes(box("mdat", new byte[256]));
        return out.toByteArray();
    }

    static byte[] box(String type, byte[] payload) {
        // A box's size includes its 8-byte size-and-type header; for example, a 4-byte payload
        // gives size 12.
        return concat(be(payload.length + 8), ascii(type), payload);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    static byte[] be(int v) {
        // Two's complement, so be(-1) gives four 0xFF bytes.
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    // ── The feed, as the add-subscription job fetches it ────────────────────

    Podcast subscribe() throws Exception {
        // The chapters are given out of order (3,000,000, 0, 754,000), so the sorted output
        // checked later proves they are sorted.
        server.serve("/a/ep.mp3", 200, mp3(new long[]{3_000_000, 0, 754_000}, new String[]{"尾声", "开场", "正题"}));
        // CHAPTER002 comes first on purpose; 00:01:30.500 is 90,500 ms.
        server.serve("/a/ep.flac", 200, flac("CHAPTER002=00:01:30.500", "CHAPTER002NAME=访谈", "CHAPTER001=00:00:00.000", "CHAPTER001NAME=开场"));
        server.serve("/a/ep.m4a", 200, mp4(0, new long[]{0, 1_500_000}, new String[]{"开场", "结语"}));
        server.serve("/a/v1.m4a", 200, mp4(1, new long[]{0, 1_500_000}, new String[]{"开场", "结语"}));
        server.serve("/a/long.mp3", 200, mp3(new long[]{0}, new String[]{LONG_TITLE}));
        // startTime is in seconds: 95.5 becomes 95,500 ms, and the unordered entries must come
        // back sorted.
        server.serve("/c/ch.json", "{\"version\":\"1.2.0\",\"chapters\":[{\"startTime\":95.5,\"title\":\"新闻\"},"
                + "{\"startTime\":0,\"title\":\"开场\"}]}");
        // Each cue's start becomes a chapter: 00:00:01.000 is 1,000 ms and 00:01:05.250 is 65,250
        // ms.
        server.serve("/c/t.vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n大家好\n\n00:01:05.250 --> 00:01:09.000\n今天聊章节\n");
        // 12:34 is 754 s, the start of the mp3's "正题" chapter; 50:00 is past the mp3 item's 40:00
        // duration.
        String notes = "<p>12:34 正题</p><p>50:00 尾声</p>";
        server.serve("/feed.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
                + " xmlns:podcast=\"https://podcastindex.org/namespace/1.0\" xmlns:psc=\"http://podlove.org/simple-chapters\">"
                + "<channel><title>章节测试</title><link>" + server.url("/") + "</link><description>测试</description>"
                + item("mp3", "/a/ep.mp3", "40:00", notes, "")
                + item("flac", "/a/ep.flac", "", notes, "")
                + item("m4a", "/a/ep.m4a", "", notes, "")
                + item("m4a1", "/a/v1.m4a", "", notes, "")
                + item("long", "/a/long.mp3", "", notes, "")
                + item("inline", "/a/inline.mp3", "", "",
                        "<psc:chapters><psc:chapter start=\"00:02:00\" title=\"第二段\"/><psc:chapter start=\"0\" title=\"开头\"/></psc:chapters>")
                + item("json", "/a/json.mp3", "", "", "<podcast:chapters url=\"" + server.url("/c/ch.json") + "\" type=\"application/json+chapters\"/>")
                + item("vtt", "/a/vtt.mp3", "", "", "<podcast:transcript url=\"" + server.url("/c/t.vtt") + "\" type=\"text/vtt\"/>")
                + item("notes", "/a/notes.mp3", "", "<p>00:00 开场<br/>05:10 访谈<br/>更多：https://example.com/watch?t=07:00</p>", "")
                + "</channel></rss>");
        // The feed is fetched over HTTP from the local server, so every URL in it points back at
        // this server.
        Podcast podcast = PodcastUtils.fetchFeed(server.url("/feed.xml"));
        SubscriptionStore.INSTANCE.addSubscription(context, podcast);
        return podcast;
    }

    /**
     * Each enclosure claims audio/mpeg whatever the file is; the duration element is left out when
     * duration is empty.
     */
    String item(String guid, String path, String duration, String notes, String extra) {
        return "<item><title>" + guid + "</title><guid>" + guid + "</guid>"
                + "<enclosure url=\"" + server.url(path) + "\" length=\"1000\" type=\"audio/mpeg\"/>"
                + (duration.isEmpty() ? "" : "<itunes:duration>" + duration + "</itunes:duration>")
                + "<description><![CDATA[" + notes + "]]></description>" + extra + "</item>";
    }

    /**
     * A linear search by guid; an unknown guid fails the test rather than returning null.
     */
    static Episode episode(Podcast podcast, String guid) {
        for (Object e : podcast.episodes) {
            if (((Episode) e).guid.equals(guid)) {
                return (Episode) e;
            }
        }
        throw new AssertionError("no episode " + guid);
    }

    /** Downloads the episode; the download's chapter job (WorkerTask mode 2) must then cache its chapters. */
    DownloadTask download(Podcast podcast, Episode episode) {
        DownloadManager.enqueue(podcast, episode);
        waitFor(() -> ChapterLoader.getCachedChapters(episode) != null);
        // Tasks are looked up by the episode's audio URL.
        DownloadTask task = DownloadManager.getTask(episode.audioUrl);
        assertEquals(DownloadStatus.COMPLETED, task.status);
        return task;
    }

    static List<Chapter> request(Context context, Episode episode) {
        // The callback may run on another thread, so the list is passed through an
        // AtomicReference.
        AtomicReference<List> got = new AtomicReference<>();
        ChapterLoader.requestChapters(context, episode, list -> {
            got.set((List) list);
            // The callback is a Kotlin function type and must return Unit.
            return Unit.INSTANCE;
        });
        // An empty list is still non-null, so an episode without chapters also ends the wait.
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /**
     * Renders "startMs title source" per chapter, joined by " | "; an empty list gives "".
     */
    static String describe(List<Chapter> chapters) {
        List<String> parts = new ArrayList<>();
        for (Chapter c : chapters) {
            parts.add(c.startMs + " " + c.title + " " + c.source);
        }
        return String.join(" | ", parts);
    }

    // ── Each source ─────────────────────────────────────────────────────────

    String chapters(Podcast podcast, String guid) {
        return describe(request(context, episode(podcast, guid)));
    }

    @Test
    public void downloadedFilesGiveTheirEmbeddedChapters() throws Exception {
        Podcast podcast = subscribe();
        for (String guid : new String[]{"mp3", "flac", "m4a"}) {
            download(podcast, episode(podcast, guid));
        }
        // The mp3's three CHAP frames, sorted by start.
        assertEquals("0 开场 EMBEDDED | 754000 正题 EMBEDDED | 3000000 尾声 EMBEDDED", chapters(podcast, "mp3"));
        // The FLAC comments, renumbered order ignored, sorted by time.
        assertEquals("0 开场 EMBEDDED | 90500 访谈 EMBEDDED", chapters(podcast, "flac"));
        assertEquals("0 开场 EMBEDDED | 1500000 结语 EMBEDDED", chapters(podcast, "m4a"));
    }

    /** 49 characters, 147 bytes in UTF-8: its TIT2 sub-frame is over 127 bytes. */
    static final String LONG_TITLE = "一个很长的章节标题".repeat(7).substring(0, 49);

    @Test
    public void id3v23SubFrameSizesArePlainBigEndian() throws Exception {
        Podcast podcast = subscribe();
        download(podcast, episode(podcast, "long"));
        // The 147-byte title survives only if the sub-frame size is read as a plain 32-bit number.
        assertEquals("0 " + LONG_TITLE + " EMBEDDED", chapters(podcast, "long"));
    }

    @Test
    public void chplVersion1HasItsCountAtByte8() throws Exception {
        Podcast podcast = subscribe();
        download(podcast, episode(podcast, "m4a1"));
        // Same chapters as the version-0 file, read with the count at byte 8.
        assertEquals("0 开场 EMBEDDED | 1500000 结语 EMBEDDED", chapters(podcast, "m4a1"));
    }

    @Test
    public void theFeedGivesInlineJsonTranscriptAndShowNotesChapters() throws Exception {
        Podcast podcast = subscribe();
        // 00:02:00 is 120,000 ms; the inline chapters are sorted.
        assertEquals("0 开头 RSS | 120000 第二段 RSS", chapters(podcast, "inline"));
        assertEquals("0 开场 RSS | 95500 新闻 RSS", chapters(podcast, "json"));
        // WebVTT cue starts and their text, tagged RSS.
        assertEquals("1000 大家好 RSS | 65250 今天聊章节 RSS", chapters(podcast, "vtt"));
        // A time inside a URL is no chapter.
        assertEquals("0 开场 SHOW_NOTES | 310000 访谈 SHOW_NOTES", chapters(podcast, "notes"));
    }

    // ── A timestamp link in the episode sheet ───────────────────────────

    static EpisodeLinkSpan linkAt(TextView body, String time) {
        // Finds the link span whose covered text is exactly the given time string, or null.
        Spanned text = (Spanned) body.getText();
        for (EpisodeLinkSpan span : text.getSpans(0, text.length(), EpisodeLinkSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(time)) {
                return span;
            }
        }
        return null;
    }

    TextView openSheet(MainActivity activity, Podcast podcast, Episode episode) {
        DescriptionDialogs.showDescriptionDialog(activity, episode.title, podcast.title, "", episode.description,
                episode.descriptionHtml, null, null, episode, 256);
        TextView body = dialog().findViewById(R.id.dlg_desc_body);
        // The sheet can show before its timestamp links are added, so the test waits for the 12:34
        // link.
        waitFor(() -> linkAt(body, "12:34") != null);
        return body;
    }

    @Test
    public void timestampLinkPlaysTheDownloadFromItsPosition() throws Exception {
        // The activity is built before subscribing; the sheet and toasts need it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Podcast podcast = subscribe();
        Episode episode = episode(podcast, "mp3");
        DownloadTask task = download(podcast, episode);
        // Tells the MediaPlayer shadow the file lasts 2,400,000 ms (40 min), so the player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.filePath), new ShadowMediaPlayer.MediaInfo(2_400_000, 0));
        TextView body = openSheet(activity, podcast, episode);
        linkAt(body, "12:34").onClick(body);
        waitFor(() -> PlaybackController.playbackState == PlayerState.PLAYING);
        assertEquals(task.audioUrl, PlaybackController.currentTrack.trackId);
        long position = PlaybackController.getPosition();
        // The seek target is 754,000 ms; up to 2 s of play after the seek is allowed.
        assertTrue("position " + position, position >= 754_000L && position < 756_000L);
    }

    @Test
    public void playerChaptersDialogRowSeeksToItsChapter() throws Exception {
        Podcast podcast = subscribe();
        Episode episode = episode(podcast, "mp3");
        DownloadTask task = download(podcast, episode);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.filePath), new ShadowMediaPlayer.MediaInfo(2_400_000, 0));
        PlaybackController.playTrack(PlaybackController.toTrack(task));
        waitFor(() -> PlaybackController.playbackState == PlayerState.PLAYING);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // speed_button opens a dialog whose row labelled action_share_episode opens the chapter
        // list, and the "正题" row is clicked in its first_item list.
        player.findViewById(R.id.speed_button).performClick();
        click(dialog(), player.getString(R.string.action_share_episode));
        click(dialog().findViewById(R.id.first_item), "正题");
        // The player must have seeked to 754,000 ms.
        waitFor(() -> PlaybackController.getPosition() >= 754_000L);
        // The upper bound shows it landed on that chapter and did not run past it.
        assertTrue(PlaybackController.getPosition() < 756_000L);
    }

    @Test
    public void timestampLinkErrors() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Podcast podcast = subscribe();
        Episode episode = episode(podcast, "mp3");
        // Not downloaded: the show notes' chapters (loaded once before) link, and the link says so.
        request(context, episode);
        TextView body = openSheet(activity, podcast, episode);
        linkAt(body, "12:34").onClick(body);
        // The episode is not downloaded yet, so the link only shows the not-downloaded toast.
        assertEquals(context.getString(R.string.error_not_downloaded), ShadowToast.getTextOfLatestToast());
        // Downloaded, but 50:00 lies past the episode's 40:00.
        download(podcast, episode);
        body = openSheet(activity, podcast, episode);
        assertNotNull(linkAt(body, "50:00"));
        // 50:00 is 3,000,000 ms, past the 2,400,000 ms of the 40:00 episode, so the link toasts
        // out-of-range instead of playing.
        linkAt(body, "50:00").onClick(body);
        assertEquals(context.getString(R.string.error_download_position_out_of_range), ShadowToast.getTextOfLatestToast());
    }
}
