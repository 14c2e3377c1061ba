package app.feed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.podcast.Episode;
import app.podcast.Podcast;

/** itunes:duration in a feed: plain seconds, "mm:ss" and "h:mm:ss"; anything else is 0. */
@RunWith(RobolectricTestRunner.class)
public class FeedDurationTest {

    @Test
    public void durationsOfTheFeedItems() throws Exception {
        String[] durations = {"754", "12:34", "1:02:03", "1:2:3:4", "ab:12"};
        StringBuilder xml = new StringBuilder("<rss><channel><title>节目</title>");
        for (int i = 0; i < durations.length; i++) {
            xml.append("<item><guid>g").append(i).append("</guid><title>第").append(i)
                    .append("集</title><enclosure url=\"https://example.com/").append(i)
                    .append(".mp3\" length=\"1\"/><itunes:duration>").append(durations[i])
                    .append("</itunes:duration></item>");
        }
        xml.append("</channel></rss>");
        Podcast podcast = AppUtils.parseRssFeed(
                new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)), "https://example.com/feed.xml");
        List episodes = podcast.episodes;
        int[] expected = {754, 754, 3723, 0, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(durations[i], expected[i], ((Episode) episodes.get(i)).durationSeconds);
        }
    }
}
