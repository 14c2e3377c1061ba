/*
 * Checks the parsing and storage rules under subscriptions: address normalisation and OPML
 * extraction in PodcastUtils, RSS parsing in AppUtils.parseRssFeed, and SubscriptionStore's add
 * and reload. Inputs are UTF-8 strings turned into streams by stream(). The store test clears the
 * static cache so the saved file is read again.
 */
package app.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feed.AppUtils;
import app.feed.PodcastUtils;

/** The rules the subscription jobs rest on: feed addresses, RSS fields and dates, OPML, the store. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Test
    public void feedAddressesGetHttpsByDefaultAndOnlyHttpWithAHostPasses() {
        assertEquals("https://example.com/rss", PodcastUtils.normalizeFeedUrl("  example.com/rss "));
        assertEquals("http://example.com/a?b=1", PodcastUtils.normalizeFeedUrl("http://example.com/a?b=1"));
        assertNull(PodcastUtils.normalizeFeedUrl("ftp://example.com/rss"));
        assertNull(PodcastUtils.normalizeFeedUrl("   "));
        assertNull(PodcastUtils.normalizeFeedUrl("https://"));
        assertNull(PodcastUtils.normalizeFeedUrl("https://bad host/rss"));
    }

    @Test
    public void rssItemsBecomeEpisodesWithResolvedAddressesDatesAndDurations() throws Exception {
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>科技周刊</title><itunes:author>编辑部</itunes:author><description>每周科技</description>"
                + "<itunes:image href=\"cover.jpg\"/>"
                + "<item><title>第 2 期</title><guid>ep-2</guid><pubDate>Tue, 02 Jan 2024 10:00:00 +0800</pubDate>"
                + "<itunes:duration>1:02:03</itunes:duration><description>简短</description>"
                + "<content:encoded><![CDATA[<p>完整 <b>节目</b>说明</p>]]></content:encoded>"
                + "<enclosure url=\"../audio/2.mp3\" length=\"123456\" type=\"audio/mpeg\"/></item>"
                + "<item><title>第 1 期</title><pubDate>2024-01-01T08:30:00+08:00</pubDate>"
                + "<itunes:duration>12:34</itunes:duration>"
                + "<enclosure url=\"https://cdn.example/1.mp3\" type=\"audio/mpeg\"/></item>"
                + "<item><title>预告</title><itunes:duration>95</itunes:duration></item>"
                + "<item><title>号外</title><pubDate>2024-01-03T12:00:00Z</pubDate></item>"
                + "</channel></rss>";
        // The feed URL is the base for relative links: cover.jpg becomes /feeds/cover.jpg, and
        // ../audio/2.mp3 climbs out of /feeds/ to /audio/2.mp3.
        Podcast podcast = AppUtils.parseRssFeed(stream(rss), "https://example.com/feeds/tech.xml");

        assertEquals("https://example.com/feeds/tech.xml", podcast.feedUrl);
        assertEquals("科技周刊", podcast.title);
        assertEquals("编辑部", podcast.author);
        assertEquals("https://example.com/feeds/cover.jpg", podcast.imageUrl);
        assertEquals(4, podcast.episodes.size());

        Episode second = (Episode) podcast.episodes.get(0);
        assertEquals("ep-2", second.guid);
        assertEquals("第 2 期", second.title);
        // description is the content:encoded HTML with its tags removed and is taken over the
        // shorter description element; descriptionHtml keeps the markup.
        assertEquals("完整 节目说明", second.description);
        assertEquals("<p>完整 <b>节目</b>说明</p>", second.descriptionHtml);
        // The +0800 offset is applied, so 10:00 at that offset is stored as 02:00 UTC in
        // milliseconds.
        assertEquals(1704160800000L, second.publishedAt);
        // 1:02:03 is 1×3600 + 2×60 + 3 = 3723 seconds; the enclosure's length attribute becomes
        // enclosureBytes.
        assertEquals(3723, second.durationSeconds);
        assertEquals("https://example.com/audio/2.mp3", second.audioUrl);
        assertEquals(123456L, second.enclosureBytes);

        Episode first = (Episode) podcast.episodes.get(1);
        // Without a guid the enclosure address identifies the episode.
        assertEquals("https://cdn.example/1.mp3", first.guid);
        assertEquals(1704069000000L, first.publishedAt);
        // 12:34 is 12×60 + 34 = 754 seconds, and the next item's bare 95 is read as seconds.
        assertEquals(754, first.durationSeconds);

        Episode trailer = (Episode) podcast.episodes.get(2);
        // An item with no pubDate gets 0, and one with no enclosure gets an empty audioUrl.
        assertEquals(0L, trailer.publishedAt);
        assertEquals(95, trailer.durationSeconds);
        assertEquals("", trailer.audioUrl);
        // A UTC time keeps its hour.
        assertEquals(1704283200000L, ((Episode) podcast.episodes.get(3)).publishedAt);
    }

    @Test
    public void opmlGivesEachValidFeedOnceInFileOrder() throws Exception {
        String opml = "<?xml version=\"1.0\"?><opml version=\"1.0\"><body><outline text=\"组\">"
                + "<outline xmlUrl=\"example.com/b.xml\"/><outline xmlUrl=\"https://example.com/a.xml\"/>"
                + "<outline xmlUrl=\"https://example.com/b.xml\"/><outline xmlUrl=\"ftp://example.com/c.xml\"/>"
                + "<outline text=\"no feed\"/></outline></body></opml>";
        assertEquals(Arrays.asList("https://example.com/b.xml", "https://example.com/a.xml"),
                PodcastUtils.parseOpml(stream(opml)));
    }

    @Test
    public void addingASubscriptionPutsItFirstAndReplacesTheSameFeedAcrossARestart() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the static cache makes the store start from the saved file instead of from
        // memory.
        SubscriptionStore.cachedSubscriptions = null;
        SubscriptionStore store = SubscriptionStore.INSTANCE;
        store.addSubscription(context, podcast("https://example.com/a.xml", "旧 A"));
        store.addSubscription(context, podcast("https://example.com/b.xml", "B"));
        // Adding a again replaces the earlier a and puts it in front, giving 新 A then B, two
        // entries in all.
        store.addSubscription(context, podcast("https://example.com/a.xml", "新 A"));

        // A new process reads subscriptions.json again.
        SubscriptionStore.cachedSubscriptions = null;
        assertEquals(Arrays.asList("新 A", "B"), Arrays.asList(
                store.loadSubscriptions(context).get(0).title, store.loadSubscriptions(context).get(1).title));
        assertEquals(2, store.loadSubscriptions(context).size());
    }

    private static Podcast podcast(String feedUrl, String title) {
        return new Podcast(feedUrl, title, "", "", "", "", Collections.emptyList());
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
