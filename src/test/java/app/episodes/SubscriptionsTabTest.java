/*
 * Drives the Subscriptions tab of MainActivity under Robolectric against feeds served by a local
 * test server. Each test clicks views and dialog entries, then checks the fragment's fields, the
 * visible views, shared preferences and what SubscriptionStore has saved. Subscriptions are seeded
 * by writing the store's file before start() builds the activity and waits for the first load.
 * Calling start() again builds a fresh activity, which is how saved settings are shown to survive
 * a restart. Background fetches, imports and refreshes are awaited with waitFor on fragment flags
 * or dialog text.
 */
package app.episodes;

import static app.TestSupport.click;
import static app.TestSupport.dialog;
import static app.TestSupport.text;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.TestSupport;
import app.download.DownloadManager;
import app.podcast.Episode;
import app.podcast.LayoutMode;
import app.podcast.Podcast;
import app.podcast.ProgressNotifier;
import app.podcast.SortOrder;
import app.podcast.SubscriptionStore;

/** The Subscriptions tab as MainActivity shows it, on feeds served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTabTest {
    /**
     * Rule holding the local HTTP server for each test: serve() sets the response for a path and
     * url() gives its full address, which stored feeds and enclosures point at.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addByUrlRejectsABadAddressThenSubscribesAndOpensThePodcast() throws Exception {
        // The served feed has two items, so the new subscription must end up stored with two
        // episodes.
        server.serve("/show.xml", rss("晨间节目", "第二期", "第一期"));
        MainActivity main = start();
        SubscriptionFragment fragment = fragment(main);

        main.findViewById(0x7f08003b).performClick();
        click(dialog(), "通过地址添加");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.etUrl);
        // An ftp address is refused: after 确定 the dialog stays open, and the test expects
        // btnClearUrl to be shown.
        url.setText("ftp://example.com/show.xml");
        click(dialog(), "确定");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnClearUrl).getVisibility());

        // Editing the text hides btnClearUrl again; the valid local address is then fetched,
        // subscribed and opened.
        url.setText(server.url("/show.xml"));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnClearUrl).getVisibility());
        click(dialog(), "确定");
        // Subscribing runs in the background, so the test waits for a selected podcast, which also
        // means the detail view is open.
        waitFor(() -> fragment.selectedPodcast != null);
        assertEquals(View.VISIBLE, main.findViewById(0x7f080057).getVisibility());
        assertEquals("晨间节目", ((TextView) main.findViewById(0x7f080059)).getText().toString());
        assertEquals(Arrays.asList("晨间节目"), titles(fragment.podcasts));
        assertEquals(server.url("/show.xml"), stored().get(0).feedUrl);
        assertEquals(2, stored().get(0).episodes.size());
    }

    @Test
    public void importingOpmlAddsNewFeedsAndSummarisesFailuresAndDuplicates() throws Exception {
        // parseOpml keeps each valid address once and drops ftp (see FeedRulesTest), leaving a,
        // old and missing. a is added, old is already stored, and missing has no served feed,
        // which gives one import, one failure and one duplicate in the summary.
        store(podcast("已订阅", server.url("/old.xml"), 1));
        server.serve("/a.xml", rss("新节目", "一"));
        String opml = "<?xml version=\"1.0\"?><opml version=\"2.0\"><body>"
                + outline(server.url("/a.xml")) + outline(server.url("/a.xml")) + outline(server.url("/old.xml"))
                + outline(server.url("/missing.xml")) + outline("ftp://example.com/x") + "</body></opml>";
        MainActivity main = start();
        SubscriptionFragment fragment = fragment(main);

        main.findViewById(0x7f08003b).performClick();
        click(dialog(), "导入 OPML 文件");
        // The import entry launches a document picker; the test answers it itself by registering
        // the file's bytes with the shadow content resolver and returning that Uri as the result.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri file = Uri.parse("content://test/subscriptions.opml");
        shadowOf(main.getContentResolver()).registerInputStream(file,
                new ByteArrayInputStream(opml.getBytes(StandardCharsets.UTF_8)));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));

        waitFor(() -> text(dialog()).contains("已导入"));
        assertEquals("已导入 1 个订阅，1 个失败\n1 个重复的地址已跳过", message());
        // The new feed comes before the one already stored, matching the front-first order of
        // addSubscription.
        waitFor(() -> fragment.podcasts.size() == 2);
        assertEquals(Arrays.asList("新节目", "已订阅"), titles(stored()));
    }

    @Test
    public void anOpmlFileWithoutFeedsSaysSo() throws Exception {
        MainActivity main = start();
        main.findViewById(0x7f08003b).performClick();
        click(dialog(), "导入 OPML 文件");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://test/empty.opml");
        shadowOf(main.getContentResolver()).registerInputStream(file,
                new ByteArrayInputStream("<opml><body/></opml>".getBytes(StandardCharsets.UTF_8)));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        waitFor(() -> text(dialog()).contains("文件中没有找到订阅地址"));
    }

    @Test
    public void listGridAndTimelineWithSortAreKeptAcrossARestart() throws Exception {
        // Beta's newest episode is three days later than Alpha's, and the default listing puts
        // Beta first.
        store(podcast("Beta", server.url("/b.xml"), 5), podcast("Alpha", server.url("/a.xml"), 2));
        MainActivity main = start();
        SubscriptionFragment fragment = fragment(main);
        assertEquals(View.VISIBLE, main.findViewById(0x7f0800ec).getVisibility());
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(fragment.podcasts));

        option(main, "按名称排序");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(fragment.podcasts));
        option(main, "网格");
        assertEquals(View.VISIBLE, main.findViewById(0x7f0800eb).getVisibility());
        assertEquals(View.GONE, main.findViewById(0x7f0800ec).getVisibility());

        // A second start() builds a new activity; its sort order and layout come from saved
        // settings, not from the first fragment.
        MainActivity again = start();
        SubscriptionFragment restarted = fragment(again);
        assertEquals(SortOrder.NAME, restarted.sortOrder);
        assertEquals(LayoutMode.GRID, restarted.layoutMode);
        assertEquals(View.VISIBLE, again.findViewById(0x7f0800eb).getVisibility());
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(restarted.podcasts));

        // The timeline goes back to newest first: one header per day, then that day's episodes.
        option(again, "时间线");
        assertEquals(SortOrder.UPDATED, restarted.sortOrder);
        ListView timeline = again.findViewById(0x7f08008b);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        List rows = (List) restarted.timelineItems;
        // Twelve rows: Beta's five and Alpha's two episodes fall on five distinct days, giving
        // five date headers plus seven episode rows. Beta 5 is the newest, directly under the
        // first header.
        assertEquals(12, rows.size());
        assertTrue(rows.get(0) instanceof DateHeaderRow);
        assertEquals("Beta 5", ((EpisodeRow) rows.get(1)).item.episode.title);
        assertEquals("TIMELINE", again.getSharedPreferences("settings", 0).getString("subscription_layout", null));

        // An episode row's button starts its download.
        View row = timeline.getAdapter().getView(1, null, timeline);
        // getView(1, ...) builds a fresh row for the first episode; its button is expected to
        // register a DownloadManager task keyed by the episode's audio URL.
        row.findViewById(R.id.btn_download_action).performClick();
        assertNotNull(DownloadManager.getTask(((EpisodeRow) rows.get(1)).item.episode.audioUrl));
    }

    @Test
    public void refreshAllUpdatesFeedsKeepsAFailingOneAndReportsIt() throws Exception {
        store(podcast("好", server.url("/good.xml"), 1), podcast("坏", server.url("/bad.xml"), 1));
        server.serve("/good.xml", rss("好", "新一期", "好 1"));
        // The bad feed answers 500 with an empty body, so its refresh fails and it keeps its one
        // episode, while the good feed gains its new item.
        server.serve("/bad.xml", 500, new byte[0]);
        MainActivity main = start();
        SubscriptionFragment fragment = fragment(main);

        main.findViewById(0x7f08010f).performClick();
        // refreshing is already true right after the click, before any fetch has returned.
        assertTrue(fragment.refreshing);
        waitFor(() -> !fragment.refreshing);
        assertEquals("已刷新 2 个订阅，1 个失败", message());
        assertEquals(2, find(fragment.podcasts, "好").episodes.size());
        assertEquals(1, find(fragment.podcasts, "坏").episodes.size());
        // The saved copy is checked with its own wait, separately from the in-memory list.
        waitFor(() -> find(stored(), "好").episodes.size() == 2);
        assertTrue(main.findViewById(0x7f08010f).isEnabled());
    }

    @Test
    public void aRefreshEndingAfterTheScreenIsRebuiltDoesNotCrash() throws Exception {
        store(podcast("慢", server.url("/slow/show.xml"), 1));
        server.serve("/slow/show.xml", rss("慢", "新一期", "慢 1"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SubscriptionFragment fragment = fragment(controller.get());
        waitFor(() -> !fragment.loading);
        controller.get().findViewById(0x7f08010f).performClick();
        // The test waits until the server has seen the feed request, recreates the activity, and
        // only then releases server.gate, so the feed's result comes back after the first activity
        // has been replaced.
        waitFor(() -> server.count("GET", "/slow/show.xml") == 1);
        controller.recreate();
        server.gate.countDown();
        // The last feed's task ends the refresh on the first screen's fragment.
        waitFor(() -> !ProgressNotifier.state.running);
        // The rebuilt fragment still lists the single stored episode, and nothing has crashed.
        assertEquals(1, find(fragment(controller.get()).podcasts, "慢").episodes.size());
    }

    @Test
    public void detailShowsEpisodesRefreshesEditsTheUrlGoesBackAndUnsubscribes() throws Exception {
        // Two stored episodes against a feed of three: the detail list starts as a header plus two
        // episodes, and refreshing adds one.
        store(podcast("频道", server.url("/show.xml"), 2));
        server.serve("/show.xml", rss("频道", "频道 3", "频道 2", "频道 1"));
        server.serve("/moved.xml", rss("频道", "频道 3", "频道 2", "频道 1"));
        MainActivity main = start();
        SubscriptionFragment fragment = fragment(main);
        openFirst(main);
        assertEquals("频道", ((TextView) main.findViewById(0x7f080059)).getText().toString());
        ListView episodes = main.findViewById(0x7f080089);
        // Count 3 is the header row at position 0 plus the two stored episodes.
        assertEquals(3, episodes.getAdapter().getCount());
        View header = episodes.getAdapter().getView(0, null, episodes);
        assertEquals("作者", ((TextView) header.findViewById(0x7f0800e7)).getText().toString());
        assertEquals("共 2 期节目", ((TextView) header.findViewById(0x7f0800ea)).getText().toString());

        overflow(main, "刷新");
        waitFor(() -> !fragment.refreshingDetail);
        assertEquals("1 期新节目", message());
        // After the refresh, the adapter holds the header and three episodes.
        assertEquals(4, episodes.getAdapter().getCount());

        overflow(main, "显示节目简介");
        // getBoolean defaults to true here, so reading false shows the toggle stored the setting
        // as off.
        assertFalse(main.getSharedPreferences("settings", 0).getBoolean("episode_description", true));

        overflow(main, "修改订阅地址");
        ((EditText) dialog().findViewById(R.id.edit_feed_url)).setText(server.url("/moved.xml"));
        click(dialog(), "确定");
        // The new address is kept both on the selected podcast and in the saved store.
        waitFor(() -> fragment.selectedPodcast.feedUrl.equals(server.url("/moved.xml")));
        assertEquals(server.url("/moved.xml"), stored().get(0).feedUrl);

        // Back from the detail clears the selection and hides the detail view while the activity
        // stays open.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertNull(fragment.selectedPodcast);
        assertEquals(View.GONE, main.findViewById(0x7f080057).getVisibility());

        openFirst(main);
        overflow(main, "取消订阅");
        click(dialog(), "确定删除");
        // Confirming the unsubscribe empties both the fragment's list and the store.
        waitFor(() -> fragment.podcasts.isEmpty());
        assertTrue(stored().isEmpty());
        assertEquals(View.GONE, main.findViewById(0x7f080057).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(0x7f08007f).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void aSizeTheServerDoesNotGiveIsNotAskedForOnEveryRefresh() throws Exception {
        store(podcast("频道", server.url("/show.xml"), 2));
        // 1572864 bytes is 1.5 × 1048576, which the row shows as 1.5 MB; the other episode's file
        // answers 500, so its size is never learned.
        server.serve("/audio/频道-2.mp3", 200, new byte[1572864]);
        server.serve("/audio/频道-1.mp3", 500, new byte[0]);
        MainActivity main = start();
        openFirst(main);
        ListView episodes = main.findViewById(0x7f080089);
        waitFor(() -> text(episodes).contains("1.5 MB"));
        // Keeps the main looper idle for about two seconds of wall time, giving any repeated size
        // requests time to run.
        for (long until = System.currentTimeMillis() + 2000; System.currentTimeMillis() < until; Thread.sleep(20)) {
            TestSupport.idle();
        }
        assertEquals(View.VISIBLE, main.findViewById(0x7f080057).getVisibility());
        // No more than three HEAD requests for the failing file over that time means its size is
        // not requested again on every refresh.
        assertTrue(server.count("HEAD", "/audio/频道-1.mp3") <= 3);
    }

    @Test
    public void anEpisodeRowOpensItsDetailsSheetWhoseActionDownloadsIt() throws Exception {
        store(podcast("频道", server.url("/show.xml"), 1));
        MainActivity main = start();
        openFirst(main);
        ListView episodes = main.findViewById(0x7f080089);
        // Position 1 is the first episode, because position 0 is the header row.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        assertTrue(text(dialog()).contains("频道 1"));
        click(dialog(), "下载");
        assertNotNull(DownloadManager.getTask(server.url("/audio/频道-1.mp3")));
    }

    /**
     * Waits both for the loading flag to clear and for the loading view to be hidden, so each test
     * starts from a loaded list.
     */
    private MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SubscriptionFragment fragment = fragment(main);
        waitFor(() -> !fragment.loading && fragment.loadingView.getVisibility() == View.GONE);
        return main;
    }

    /**
     * Looks the fragment up by the tag SUBSCRIPTIONS; the cast throws if some other fragment holds
     * that tag.
     */
    private static SubscriptionFragment fragment(MainActivity main) {
        return (SubscriptionFragment) main.getSupportFragmentManager().findFragmentByTag("SUBSCRIPTIONS");
    }

    /**
     * option and overflow each click a fixed view that opens a menu dialog, then pick the entry
     * with the given label.
     */
    private static void option(MainActivity main, String label) {
        main.findViewById(0x7f0800d3).performClick();
        click(dialog(), label);
    }

    private static void overflow(MainActivity main, String label) {
        main.findViewById(0x7f080056).performClick();
        click(dialog(), label);
    }

    /**
     * Clicks a freshly built row view for position 0, which is expected to open that podcast, then
     * idles so posted work runs.
     */
    private static void openFirst(MainActivity main) {
        ListView list = main.findViewById(0x7f0800ec);
        list.getAdapter().getView(0, null, list).performClick();
        TestSupport.idle();
    }

    /** A stored podcast with COUNT episodes "TITLE 1".."TITLE COUNT", one day apart, newest last. */
    private Podcast podcast(String title, String feedUrl, int count) {
        // The loop counts down, so the highest number, with the latest time, comes first. For
        // example, count 2 gives "TITLE 2" at base plus two days, then "TITLE 1". Each guid is
        // TITLE-i, and each audio address is /audio/TITLE-i.mp3 on the test server.
        List<Episode> episodes = new ArrayList<>();
        for (int i = count; i >= 1; i--) {
            episodes.add(new Episode(title + "-" + i, title + " " + i, "简介", 1704067200000L + i * 86400000L, 60,
                    server.url("/audio/" + title + "-" + i + ".mp3"), "", "", "", "", new ArrayList(), 0, ""));
        }
        return new Podcast(feedUrl, title, "作者", "介绍", "", "", episodes);
    }

    /**
     * Writes the subscriptions file directly, before start(), so the activity loads these as
     * existing subscriptions.
     */
    private void store(Podcast... podcasts) {
        SubscriptionStore.saveToFile(context, Arrays.asList(podcasts));
    }

    private List<Podcast> stored() {
        return SubscriptionStore.INSTANCE.loadSubscriptions(context);
    }

    private static String outline(String url) {
        return "<outline type=\"rss\" text=\"x\" xmlUrl=\"" + url + "\"/>";
    }

    private static List<String> titles(List podcasts) {
        List<String> titles = new ArrayList<>();
        for (Object podcast : podcasts) {
            titles.add(((Podcast) podcast).title);
        }
        return titles;
    }

    private static Podcast find(List podcasts, String title) {
        for (Object podcast : podcasts) {
            if (((Podcast) podcast).title.equals(title)) {
                return (Podcast) podcast;
            }
        }
        // Carries the missing title, so a failing test names the podcast it could not find.
        throw new AssertionError(title);
    }

    private static String message() {
        // Reads the message text of the latest dialog; it throws if that dialog has no dlg_message
        // view.
        return ((TextView) dialog().findViewById(R.id.dlg_message)).getText().toString();
    }

    /** An RSS feed TITLE whose items are EPISODES, newest first, one day apart from 2024-01-10. */
    private String rss(String title, String... episodes) {
        // Item i gets day 10 - i, so the first argument is the newest. Its guid is TITLE-EPISODE,
        // and its enclosure is /audio/TITLE-i.mp3 with a 0-based i, whereas podcast() numbers from
        // 1.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < episodes.length; i++) {
            items.append("<item><title>").append(episodes[i]).append("</title><guid>").append(title).append('-')
                    .append(episodes[i]).append("</guid><pubDate>").append(String.format("2024-01-%02dT08:00:00+00:00", 10 - i))
                    .append("</pubDate><description>").append(episodes[i])
                    .append(" 的简介</description><enclosure url=\"").append(server.url("/audio/" + title + "-" + i + ".mp3"))
                    .append("\" length=\"1000\" type=\"audio/mpeg\"/></item>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>" + title
                + "</title><itunes:author>主播</itunes:author><description>" + title + " 的介绍</description>"
                + items + "</channel></rss>";
    }
}
