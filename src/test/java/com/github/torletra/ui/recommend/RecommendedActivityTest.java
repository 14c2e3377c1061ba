/*
 * Tests the recommendations screen against a CatalogueServer that serves files written into a
 * temporary folder and is reached by routing HTTPS through it as a proxy. Each test writes the
 * catalogue JSON and any feeds first. It then opens RecommendedActivity through MainActivity's add
 * menu or directly, and waits for the loading flag to clear. Rows are read by binding each adapter
 * position with getView, so assertions see what the list would display. The opened field keeps the
 * intent that MainActivity started, so the screen's result can be handed back to it.
 */
package com.github.torletra.ui.recommend;

import static app.TestSupport.click;
import static app.TestSupport.dialog;
import static app.TestSupport.text;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.podcast.Podcast;
import app.podcast.SubscriptionStore;
import catalogue.CatalogueServer;

/** The recommendations screen against the catalogue stand-in (stubs/catalogue). */
@RunWith(RobolectricTestRunner.class)
public class RecommendedActivityTest {
    /**
     * Relative path in the temporary folder where writeCatalogue puts the catalogue JSON.
     */
    private static final String CATALOGUE = "samplecast/recommended.json";
    /**
     * Prefix of every feedUrl in the catalogue. writeFeed puts the matching files under feeds/.
     */
    private static final String FEED = "https://assets.example/feeds/";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CatalogueServer.Running server;
    /** The intent the Subscriptions tab started the screen with. */
    private static Intent opened;

    @Before
    public void startStandIn() throws Exception {
        // The server is given the temporary folder's root, so files written into it between calls
        // are what it serves.
        server = CatalogueServer.start(data.getRoot());
        // The JVM's standard HTTPS proxy properties send HTTPS requests to the server's proxy
        // port. They are cleared after each test so the routing does not leak into other tests.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort));
    }

    @After
    public void stopStandIn() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.close();
    }

    @Test
    public void addMenuOpensTheCatalogueAsSectionsInListAndGrid() throws Exception {
        writeCatalogue(section("新闻", "morning", "evening"), section("科技", "weekly"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendedActivity screen = openRecommendations(main);

        AdapterView<?> list = screen.findViewById(0x7f080109);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(0x7f08010d).getVisibility());
        // List rows interleave each section header with its podcasts, five rows in all for these
        // two sections.
        assertEquals("新闻|morning 节目|evening 节目|科技|weekly 节目", rows(list, R.id.recommendedTitle));

        // In the grid the headers are gone: each podcast shows its section name as subtitle, and
        // the choice is saved as recommend_grid true.
        screen.findViewById(0x7f080108).performClick();
        AdapterView<?> grid = screen.findViewById(0x7f080106);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("morning 节目|evening 节目|weekly 节目", rows(grid, R.id.featuredTitle));
        assertEquals("新闻|新闻|科技", rows(grid, R.id.featuredSubtitle));
        assertTrue(screen.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("recommend_grid", false));

        // The saved layout is the one the screen opens with next time.
        RecommendedActivity again = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
        waitFor(() -> !again.loading);
        assertEquals(View.VISIBLE, again.findViewById(0x7f080106).getVisibility());
    }

    @Test
    public void subscribingFromTheItemSheetAddsThePodcastAndReloadsTheSubscriptions() throws Exception {
        writeCatalogue(section("新闻", "daily"));
        writeFeed("daily");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendedActivity screen = openRecommendations(main);
        AdapterView<?> list = screen.findViewById(0x7f080109);

        // Position 1 is the first podcast, since row 0 is the section header. The item click opens
        // a sheet whose 订阅 button subscribes.
        list.performItemClick(null, 1, 1);
        click(dialog(), "订阅");
        // While the feed loads, the row button shows the pending text and is disabled. Once
        // downloadedIds gains the feed URL, the button shows subscribed.
        assertEquals("订阅中…", button(list, 1).getText().toString());
        assertFalse(button(list, 1).isEnabled());
        waitFor(() -> screen.downloadedIds.contains(FEED + "daily.xml"));
        assertEquals("已订阅", button(list, 1).getText().toString());
        assertTrue(subscribed(screen, FEED + "daily.xml"));

        // This click finishes the screen with RESULT_OK. Handing that result to MainActivity with
        // the saved intent makes it reload its subscriptions list until the new feed appears.
        screen.findViewById(0x7f080105).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        AdapterView<?> subscriptions = main.findViewById(0x7f0800ec);
        waitFor(() -> subscriptions.getAdapter() != null && contains(subscriptions.getAdapter(), FEED + "daily.xml"));
    }

    @Test
    public void aFeedThatFailsToLoadShowsItsErrorAndStaysSubscribable() throws Exception {
        // No feed file is written for "missing", and the error the screen shows must contain 404.
        writeCatalogue(section("新闻", "missing"));
        RecommendedActivity screen = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
        waitFor(() -> !screen.loading);
        AdapterView<?> list = screen.findViewById(0x7f080109);

        // Tapping the row button subscribes without going through the item sheet. Once the id
        // leaves pendingIds, the error dialog shows 404 and the button is back to its idle text
        // and enabled.
        button(list, 1).performClick();
        waitFor(() -> !screen.pendingIds.contains(FEED + "missing.xml"));
        assertTrue(text(dialog()).contains("404"));
        assertEquals("订阅", button(list, 1).getText().toString());
        assertTrue(button(list, 1).isEnabled());
        assertFalse(subscribed(screen, FEED + "missing.xml"));
        // 0 equals RESULT_CANCELED: the failed subscribe set no result.
        assertEquals(0, shadowOf(screen).getResultCode());
    }

    @Test
    public void aFailedCatalogueLoadShowsTheServerErrorAndRetryLoadsIt() throws Exception {
        // No catalogue is written yet, so the first load fails. The status shows the HTTP 404
        // message and the retry view is visible.
        RecommendedActivity screen = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
        waitFor(() -> !screen.loading);
        TextView status = screen.findViewById(0x7f08010e);
        assertEquals("推荐加载失败\n服务器返回 HTTP 404", status.getText().toString());
        View retry = screen.findViewById(0x7f08010b);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Writing the catalogue before the retry lets the second load succeed and fill the list.
        writeCatalogue(section("新闻", "later"));
        retry.performClick();
        waitFor(() -> !screen.loading);
        assertEquals(View.GONE, screen.findViewById(0x7f08010d).getVisibility());
        assertEquals("新闻|later 节目", rows(screen.findViewById(0x7f080109), R.id.recommendedTitle));
    }

    /** Add button -> add menu -> recommendations, as the Subscriptions tab starts it. */
    private static RecommendedActivity openRecommendations(MainActivity main) throws Exception {
        main.findViewById(0x7f08003b).performClick();
        // The menu entry is found by its text from R.string.subs_add_recommended.
        click(dialog(), main.getString(R.string.subs_add_recommended));
        // Kept so later receiveResult calls can match the request. It is also used to build the
        // screen exactly as MainActivity started it for a result.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecommendedActivity.class.getName(), opened.getComponent().getClassName());
        RecommendedActivity screen = Robolectric.buildActivity(RecommendedActivity.class, opened).setup().get();
        waitFor(() -> !screen.loading);
        return screen;
    }

    /** A catalogue section whose podcast NAME is "NAME 节目" with its feed at feeds/NAME.xml. */
    private static String section(String name, String... podcasts) {
        // Example: section("科技", "weekly") gives one podcast with feedUrl FEED + "weekly.xml" and
        // title "weekly 节目". A comma goes only between items.
        StringBuilder items = new StringBuilder();
        for (String podcast : podcasts) {
            items.append(items.length() == 0 ? "" : ",").append("{\"feedUrl\":\"").append(FEED).append(podcast)
                    .append(".xml\",\"title\":\"").append(podcast).append(" 节目\",\"author\":\"作者\",")
                    .append("\"description\":\"简介\",\"imageUrl\":\"\",\"link\":\"\"}");
        }
        return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"podcasts\":[" + items + "]}";
    }

    private void writeCatalogue(String... sections) throws Exception {
        // Wraps the section objects in the categories array of the catalogue file.
        write(CATALOGUE, "{\"categories\":[" + String.join(",", sections) + "]}");
    }

    private void writeFeed(String name) throws Exception {
        // A minimal RSS 2.0 channel with one item and one audio enclosure.
        write("feeds/" + name + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>" + name + " 节目</title><description>简介</description><item><title>第一期</title>"
                + "<guid>" + name + "-1</guid><enclosure url=\"https://assets.example/audio/" + name
                + "-1.mp3\" length=\"1000\" type=\"audio/mpeg\"/></item></channel></rss>");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(data.getRoot(), path);
        // Creates feeds/ or any other parent folder before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean subscribed(Context context, String feedUrl) {
        // Reads back what SubscriptionStore saved, not what the screen shows.
        for (Podcast podcast : SubscriptionStore.INSTANCE.loadSubscriptions(context)) {
            if (podcast.feedUrl.equals(feedUrl)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Adapter adapter, String feedUrl) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not Podcast objects, such as any other row type, are skipped.
            if (item instanceof Podcast && ((Podcast) item).feedUrl.equals(feedUrl)) {
                return true;
            }
        }
        return false;
    }

    /** The subscribe button of list row POSITION, bound as the list binds it. */
    private static TextView button(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.recommendedDownload);
    }

    /** Each row's text: a header's own text, else its view ID's text; joined with "|". */
    private static String rows(AdapterView<?> view, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // A row without the given view id counts as a header, and the row view itself is read
            // as a TextView. For the first test's list this gives 新闻|morning 节目|evening
            // 节目|科技|weekly 节目.
            TextView text = row.findViewById(id) != null ? row.findViewById(id) : (TextView) row;
            out.append(i == 0 ? "" : "|").append(text.getText());
        }
        return out.toString();
    }
}
