/*
 * Exercises downloads through MainActivity the way a user reaches them: the subscription's
 * download button, the Downloads tab in flat and grouped form, and row covers. Most tests first
 * start downloads through the Server rule and wait for them. They then build the activity with
 * start, open the tab, and drive rows and dialogs through the helpers. Results are read back from
 * DownloadManager's static state and from the fragment's public views. The activity controller is
 * kept in a field so that tearDown can take the activity through pause, stop and destroy after
 * each test.
 */
package app.download;

import static app.TestSupport.idle;
import static app.TestSupport.status;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.content.ImageLoader;
import app.download.ui.DownloadsFragment;
import app.playback.PlaybackController;
import app.podcast.Episode;
import app.podcast.Podcast;
import app.podcast.SubscriptionStore;
import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;
import java.io.File;
import java.util.Collections;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The downloads jobs as the app shows them: the subscription's download button, the Downloads tab, covers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Tests that never call start leave controller null, so there is nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the queued main-looper work so the first layout and fragment transactions are done
        // before any view lookup.
        idle();
        return controller.get();
    }

    DownloadsFragment openDownloadsTab(MainActivity activity) {
        activity.findViewById(R.id.nav_downloads).performClick();
        idle();
        // The fragment is looked up by the DOWNLOADS tag; null here would mean the tab click did
        // not switch fragments.
        DownloadsFragment fragment = (DownloadsFragment) activity.getSupportFragmentManager().findFragmentByTag("DOWNLOADS");
        assertNotNull(fragment);
        return fragment;
    }

    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Asks the adapter for a new row view with no convertView, so each call reflects the
        // task's current state. The row is not attached to the list.
        return adapter.getView(position, null, list);
    }

    static View row(ListView list, String id) {
        // Rows are matched by task id instead of position, since the tests do not fix the order.
        // An unknown id fails with that id as the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DownloadTask) list.getAdapter().getItem(i)).id.equals(id)) {
                return row(list, i);
            }
        }
        throw new AssertionError(id);
    }

    static Dialog positive(Dialog dialog) {
        // Clicks the positive button and runs the resulting work before returning the same dialog.
        dialog.findViewById(R.id.dlg_positive).performClick();
        idle();
        return dialog;
    }

    @Test
    public void theSubscriptionsDownloadButtonDownloadsTheEpisode() {
        Episode episode = server.episode("/ok/sub.mp3", "");
        // The subscription is stored before the activity starts, so the podcast list shows it with
        // the test episode inside.
        SubscriptionStore.INSTANCE.replaceSubscriptions(context, Collections.singletonList(
                new Podcast(server.url("/feed.xml"), "订阅播客", "", "", "", "", Collections.singletonList(episode))));
        MainActivity activity = start();
        ListView podcasts = activity.findViewById(0x7f0800ec);
        // The adapter may still be unset right after setup, so it is checked for null before its
        // count is read.
        waitFor(() -> podcasts.getAdapter() != null && podcasts.getAdapter().getCount() == 1);
        row(podcasts, 0).performClick();
        idle();

        ListView episodes = activity.findViewById(0x7f080089);
        waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
        int last = episodes.getAdapter().getCount() - 1;
        // This click queues the download, and the task id becomes the episode's audio URL.
        row(episodes, last).findViewById(0x7f080086).performClick();

        waitFor(() -> status(episode.audioUrl) == DownloadStatus.COMPLETED);
        DownloadTask task = DownloadManager.getTask(episode.audioUrl);
        // The task takes the podcast title from the subscription.
        assertEquals("订阅播客", task.podcastTitle);
        assertEquals(TestSupport.AUDIO.length, new File(task.filePath).length());
    }

    @Test
    public void theDownloadsTabListsTasksAndItsButtonsWork() {
        String done = server.enqueue("/ok/done.mp3", "p");
        String slow = server.enqueue("/slow/slow.mp3", "p");
        // One finished task and one held halfway give the list one task of each kind when the tab
        // opens.
        waitFor(() -> status(done) == DownloadStatus.COMPLETED && DownloadManager.getTask(slow).downloadedBytes == TestSupport.HALF);
        MainActivity activity = start();
        DownloadsFragment fragment = openDownloadsTab(activity);
        assertEquals(2, fragment.downloadList.getAdapter().getCount());
        // The summary counts running and finished tasks separately, here 1 and 1.
        assertTrue(fragment.summaryView.getText().toString().startsWith("1 个下载中 · 1 集已下载"));

        // Pause the running download, then resume it.
        row(fragment.downloadList, slow).findViewById(0x7f08006f).performClick();
        // Pausing takes effect on the click itself, before idle. The row is then rebuilt, because
        // the same button resumes a paused task.
        assertEquals(DownloadStatus.PAUSED, status(slow));
        idle();
        row(fragment.downloadList, slow).findViewById(0x7f08006f).performClick();
        assertEquals(DownloadStatus.DOWNLOADING, status(slow));
        server.gate.countDown();
        waitFor(() -> status(slow) == DownloadStatus.COMPLETED);

        // Tapping a finished download plays it.
        DownloadTask finished = DownloadManager.getTask(done);
        // Media info with a 60000 ms duration is registered for the file's path so the shadow
        // media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(finished.filePath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View doneRow = row(fragment.downloadList, done);
        doneRow.performClick();
        idle();
        // The current track's id is the download id of the row that was tapped.
        assertEquals(done, PlaybackController.currentTrack.trackId);

        // Its delete button asks first, then removes the task and its file.
        doneRow.findViewById(0x7f080071).performClick();
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        positive(ShadowDialog.getLatestDialog());
        assertNull(DownloadManager.getTask(done));
        assertTrue(!new File(finished.filePath).exists());

        // A long press opens the task menu; its last entry deletes.
        row(fragment.downloadList, 0).performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup items = menu.findViewById(R.id.dlg_item_list);
        items.getChildAt(items.getChildCount() - 1).performClick();
        // After the menu entry runs, the adapter count drops to zero without the tab being
        // reopened.
        idle();
        assertNull(DownloadManager.getTask(slow));
        assertEquals(0, fragment.downloadList.getAdapter().getCount());
    }

    @Test
    public void groupedByPodcastWithSummariesDetailAndBack() {
        // The grouping setting is written with commit before the activity starts, so it is in
        // place when the fragment first builds its list.
        context.getSharedPreferences("settings", 0).edit().putBoolean("downloads_by_podcast", true).commit();
        String a1 = server.enqueue("/ok/a1.mp3", "甲");
        server.enqueue("/ok/a2.mp3", "甲");
        server.enqueue("/ok/b1.mp3", "乙");
        waitFor(() -> TestSupport.count(DownloadStatus.COMPLETED) == 3);
        MainActivity activity = start();
        DownloadsFragment fragment = openDownloadsTab(activity);

        ListView list = fragment.downloadList;
        // Three completed tasks from two podcasts give two group rows.
        assertEquals(2, list.getAdapter().getCount());
        View group = null;
        // Group order is not asserted, so the loop picks out the 甲 group by its title view.
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(0x7f0800a1)).getText().toString().equals("甲")) {
                group = row;
            }
        }
        // The group row shows its own count of 2, while the screen summary counts all 3.
        assertTrue(((TextView) group.findViewById(0x7f0800a0)).getText().toString().startsWith("2 集已下载"));
        assertTrue(fragment.summaryView.getText().toString().startsWith("3 集已下载"));

        group.performClick();
        idle();
        assertEquals(View.VISIBLE, fragment.detailScreen.getVisibility());
        assertEquals("甲", fragment.detailTitle.getText().toString());
        assertEquals(2, fragment.detailList.getAdapter().getCount());
        // row throws an AssertionError if a1 is not among the detail rows, so this call is itself
        // the check.
        row(fragment.detailList, a1);

        // Back first closes the detail screen and returns to the list; it must not finish the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(View.GONE, fragment.detailScreen.getVisibility());
        assertEquals(View.VISIBLE, fragment.listScreen.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void coversLoadFromTheServerWithThePerEpisodeSetting() {
        String id = server.enqueue("/ok/c.mp3", "p");
        waitFor(() -> status(id) == DownloadStatus.COMPLETED);
        MainActivity activity = start();
        DownloadsFragment fragment = openDownloadsTab(activity);

        ImageView cover = row(fragment.downloadList, 0).findViewById(0x7f080069);
        // The row's cover URL is the podcast image at /img/p.png on the same server, and it is
        // kept as the ImageView's tag.
        String url = server.url("/img/p.png");
        assertEquals(url, cover.getTag());
        // The placeholder shows CENTER; a loaded cover shows CENTER_CROP.
        waitFor(() -> cover.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
        // A loaded cover is also written to ImageLoader's cache file for its URL.
        assertTrue(ImageLoader.cacheFile(url).exists());

        // With the episode-cover setting the row asks for the episode's own image.
        server.serve("/img/episode.png", 200, TestSupport.Server.png());
        // The episode uses the same audio path as the finished download, /ok/c.mp3, so it refers
        // to that task, and it carries its own image URL.
        Episode episode = server.episode("/ok/c.mp3", server.url("/img/episode.png"));
        SubscriptionStore.INSTANCE.replaceSubscriptions(context, Collections.singletonList(
                new Podcast("http://feed/p", "p", "", "", "", "", Collections.singletonList(episode))));
        context.getSharedPreferences("settings", 0).edit().putBoolean("episode_cover", true).commit();
        // The row is built fresh so it sees the new subscription and setting. A request for the
        // episode image on the server shows that image was fetched.
        ImageView episodeCover = row(fragment.downloadList, 0).findViewById(0x7f080069);
        waitFor(() -> episodeCover.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        assertTrue(server.count("GET", "/img/episode.png") > 0);
    }
}
