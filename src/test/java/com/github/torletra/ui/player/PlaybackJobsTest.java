/*
 * Exercises playback end to end under Robolectric. Episodes are WAV files made by TestSupport and
 * registered as downloads, then played by tapping the app's views or by sending intents to
 * PlaybackService. Each test resets first, then writes its downloads, episode states, queue and
 * preferences before TestSupport.start(app) loads them, so that order matters. The tests assert on
 * PlaybackController's static fields (state, current track, position, speed) and on PlayQueue,
 * idling the main looper after each action so posted work runs. Two tests serve covers from a
 * TestSupport.Server to check the notification's large icon.
 */
package com.github.torletra.ui.player;

import static app.TestSupport.click;
import static app.TestSupport.dialog;
import static app.TestSupport.find;
import static app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.github.torletra.R;
import com.github.torletra.player.PlaybackService;
import com.github.torletra.ui.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.TestSupport;
import app.content.ImageLoader;
import app.download.DownloadTask;
import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;

/** Playback, the player screen and the queue, started from the app's own views and the service's intents. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Episode ids are URLs on the loopback address. MISSING is queued in one test but never
     * written as a download.
     */
    private static final String EP1 = "http://127.0.0.1/ep1.mp3";
    private static final String EP2 = "http://127.0.0.1/ep2.mp3";
    private static final String MISSING = "http://127.0.0.1/missing.mp3";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the test writes any file, so whatever it clears cannot remove the test's own
        // data.
        TestSupport.reset();
    }

    @Test
    public void downloadedEpisodeTapPlaysWithNotificationAndMiniPlayerStops() throws Exception {
        // A 60 second WAV, long enough for the skip forward below to land past 15000 ms.
        File file = TestSupport.wav(app, "ep1.wav", 60);
        TestSupport.writeDownloads(app, TestSupport.task(EP1, "第一集", file));
        TestSupport.start(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The download list must be on screen after this click and idle, because the lookup below
        // needs it.
        main.findViewById(0x7f0800c5).performClick();
        idle();
        ListView list = main.findViewById(R.id.download_list);
        // getView binds row 0 as the adapter would. A click on that row view must start playback,
        // and the test checks this right after.
        list.getAdapter().getView(0, null, list).performClick();
        idle();

        assertEquals(PlayerState.PLAYING, PlaybackController.playbackState);
        assertEquals(EP1, PlaybackController.currentTrack.trackId);
        assertEquals(View.VISIBLE, main.findViewById(0x7f0800bd).getVisibility());
        assertEquals("第一集", ((TextView) main.findViewById(0x7f0800bf)).getText().toString());

        // Starting playback asks for PlaybackService by intent. Robolectric does not run started
        // services by itself, so the recorded intent is used to build and start the service by
        // hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) means no flags and start id 1. The later commands use ids 2, 3 and 4
        // in turn.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(3, notification.actions.length);
        assertEquals("第一集", notification.extras.getString(Notification.EXTRA_TITLE));

        // Only a lower bound of 15000 ms is asserted. This holds for a skip of 15 seconds or more
        // from near the start of the 60 second file.
        service.withIntent(new Intent(app, PlaybackService.class).setAction("com.github.torletra.action.SKIP_FORWARD")).startCommand(0, 2);
        idle();
        assertTrue(PlaybackController.getPosition() >= 15000L);
        // Two TOGGLE intents in a row take the state from playing to paused and back to playing.
        service.withIntent(new Intent(app, PlaybackService.class).setAction("com.github.torletra.action.TOGGLE")).startCommand(0, 3);
        idle();
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);
        service.withIntent(new Intent(app, PlaybackService.class).setAction("com.github.torletra.action.TOGGLE")).startCommand(0, 4);
        idle();
        assertEquals(PlayerState.PLAYING, PlaybackController.playbackState);

        // A pull down on the mini player stops playback without also opening the player.
        View mini = main.findViewById(0x7f0800bd);
        // One synthetic gesture sharing downTime now: down at y=10, a move to y=400 at 50 ms, and
        // up at y=400 at 90 ms. That is a 390 pixel downward pull.
        long now = SystemClock.uptimeMillis();
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10f, 400f, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 10f, 400f, 0));
        idle();
        assertNull(PlaybackController.currentTrack);
        assertEquals(PlayerState.IDLE, PlaybackController.playbackState);
        // Drains every recorded activity start. Any start must lack a component, which shows that
        // the explicitly addressed player screen was not opened.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            assertNull(next.getComponent());
        }
        assertEquals(View.GONE, mini.getVisibility());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aCoverArrivingAfterStopPostsNoNotification() throws Exception {
        // The test waits until the cover request has reached the server, stops playback, and only
        // then counts down server.gate. This makes the cover arrive after the stop.
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.serve("/slow/cover.png", 200, TestSupport.Server.png());
            DownloadTask task = TestSupport.task(EP1, "第一集", TestSupport.wav(app, "ep1.wav", 60), server.url("/slow/cover.png"));
            TestSupport.writeDownloads(app, task);
            TestSupport.start(app);
            PlaybackController.playOrResume(PlaybackController.toTrack(task));
            idle();
            // Built after playback began and given no start command. The stop below must still
            // make it stop itself.
            ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
            TestSupport.waitFor(() -> server.count("GET", "/slow/cover.png") == 1);
            PlaybackController.stop();
            idle();
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            server.gate.countDown();
            // The wait ends when the cover sits in the memory cache under "256|" plus its URL and
            // the loader's pool has no active task. At that point the late cover callback has
            // finished.
            TestSupport.waitFor(() -> ImageLoader.memoryCache.get("256|" + server.url("/slow/cover.png")) != null
                    && ((ThreadPoolExecutor) ImageLoader.executor).getActiveCount() == 0);
            // A notification posted by that late callback would be counted here.
            assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void aTrackWithoutACoverDoesNotKeepThePreviousOne() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.serve("/cover.png", 200, TestSupport.Server.png());
            DownloadTask first = TestSupport.task(EP1, "第一集", TestSupport.wav(app, "ep1.wav", 60), server.url("/cover.png"));
            DownloadTask second = TestSupport.task(EP2, "第二集", TestSupport.wav(app, "ep2.wav", 60));
            TestSupport.writeDownloads(app, first, second);
            TestSupport.start(app);
            PlaybackController.playOrResume(PlaybackController.toTrack(first));
            idle();
            Robolectric.buildService(PlaybackService.class).create();
            ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
            // Waits until the first track's notification carries the downloaded cover as its large
            // icon.
            TestSupport.waitFor(() -> notifications.getAllNotifications().get(0).getLargeIcon() != null);
            PlaybackController.playOrResume(PlaybackController.toTrack(second));
            idle();
            // The second track has no cover URL. Its notification must clear the large icon
            // instead of keeping the first track's.
            Notification notification = notifications.getAllNotifications().get(0);
            assertEquals("第二集", notification.extras.getString(Notification.EXTRA_TITLE));
            assertNull(notification.getLargeIcon());
        }
    }

    @Test
    public void playerScreenButtonsEachDoTheirJob() throws Exception {
        // A 600 second file with a saved position of 20000 of 600000 ms, a one-item queue, and
        // skips of 10 s back and 30 s forward.
        File file = TestSupport.wav(app, "ep1.wav", 600);
        TestSupport.writeDownloads(app, TestSupport.task(EP1, "第一集", file));
        TestSupport.writeFile(app, "episode_states.json", "{\"states\":[{\"id\":\"" + EP1
                + "\",\"positionMs\":20000,\"durationMs\":600000,\"played\":false,\"lastPlayedAt\":5}]}");
        TestSupport.writeFile(app, "play_queue.json", "{\"ids\":[\"" + EP1 + "\"]}");
        app.getSharedPreferences("playback_prefs", 0).edit().putInt("skip_back_seconds", 10).putInt("skip_forward_seconds", 30).commit();
        TestSupport.start(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the mini player starts PlayerActivity, and the recorded intent is used to build
        // it.
        main.findViewById(0x7f0800bd).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        assertEquals("第一集", player.binding.episodeText.getText().toString());
        assertEquals("30", player.binding.skipForwardText.getText().toString());

        // Resumes from the saved 20000 ms. Each skip is checked with 500 ms leeway: 20000 + 30000
        // = 50000, then 50000 - 10000 = 40000.
        player.binding.playPauseButton.performClick();
        idle();
        assertEquals(PlayerState.PLAYING, PlaybackController.playbackState);
        assertEquals(20000L, PlaybackController.getPosition(), 500L);
        player.binding.skipForwardLayout.performClick();
        idle();
        assertEquals(50000L, PlaybackController.getPosition(), 500L);
        player.binding.skipBackLayout.performClick();
        idle();
        assertEquals(40000L, PlaybackController.getPosition(), 500L);

        SeekBar seekBar = player.binding.seekBar;
        // Drives the listener in the order a drag produces: start tracking, set progress, stop
        // tracking. Progress 500 lands at 300000 ms, halfway through the 600000 ms track.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        seek.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(300000L, PlaybackController.getPosition(), 500L);

        // trackDetailsButton opens a popup whose 1.5x entry sets the controller's speed, stores it
        // as playback_speed and closes the popup.
        player.binding.trackDetailsButton.performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView(), "1.5x");
        assertEquals(1.5F, PlaybackController.playbackSpeed, 0.001F);
        assertEquals(1.5F, app.getSharedPreferences("playback_prefs", 0).getFloat("playback_speed", 0F), 0.001F);
        assertFalse(popup.isShowing());

        // speedButton opens a dialog with a queue entry. The first time it removes the one queued
        // episode; opened again, it adds the episode back.
        player.binding.speedButton.performClick();
        idle();
        click(dialog(), "移出播放队列");
        assertEquals(0, PlayQueue.size());
        player.binding.speedButton.performClick();
        idle();
        click(dialog(), "加入播放队列");
        assertEquals(1, PlayQueue.size());

        // The queue dialog reports one episode. 清空 is clicked on that dialog and then on the
        // dialog shown after it, which leaves the queue empty.
        player.binding.queueButton.performClick();
        idle();
        assertNotNull(find(dialog(), "队列中共 1 集"));
        click(dialog(), "清空");
        click(dialog(), "清空");
        assertEquals(0, PlayQueue.size());

        // Pausing saves the position, so EP1's stored state is within 5000 ms of the 300000 ms
        // seek.
        player.binding.playPauseButton.performClick();
        idle();
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);
        assertEquals(300000L, EpisodeStateStore.instance.getState(EP1).positionMs, 5000L);
    }

    @Test
    public void completionAdvancesTheQueueAndTheSessionComesBackAtStart() throws Exception {
        // A 10 second and a 20 second file. The queue holds EP1, then MISSING (never downloaded),
        // then EP2.
        File one = TestSupport.wav(app, "ep1.wav", 10);
        File two = TestSupport.wav(app, "ep2.wav", 20);
        TestSupport.writeDownloads(app, TestSupport.task(EP1, "第一集", one), TestSupport.task(EP2, "第二集", two));
        TestSupport.writeFile(app, "play_queue.json", "{\"version\":1,\"ids\":[\"" + EP1 + "\",\"" + MISSING + "\",\"" + EP2 + "\"]}");
        TestSupport.start(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing was played yet: the first queued download is offered, paused.
        assertEquals(EP1, PlaybackController.currentTrack.trackId);
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);
        // With nothing played before, the first queued download waits paused, and this click makes
        // it play.
        main.findViewById(0x7f0800bc).performClick();
        idle();
        assertEquals(PlayerState.PLAYING, PlaybackController.playbackState);

        // The next queued episode without a download leaves the queue; the one after it plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(EP2, PlaybackController.currentTrack.trackId);
        assertEquals(Arrays.asList(EP1, EP2), PlayQueue.snapshot());
        assertEquals(PlayerState.PLAYING, PlaybackController.playbackState);
        assertEquals("第二集", ((TextView) main.findViewById(0x7f0800bf)).getText().toString());
        // The finished EP1 is written to episode_states.json as played.
        JSONObject states = new JSONObject(TestSupport.read(app, "episode_states.json"));
        assertTrue(states.toString().contains("\"played\":true"));
        // About 1 of the 11 seconds went into EP2 after EP1 ended at 10. Five more seconds and a
        // pause leave EP2 near 6000 ms, the position expected after the restart with 600 ms
        // leeway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PlaybackController.togglePlayPause();
        idle();

        // A new start restores the last unfinished episode where it stopped.
        TestSupport.start(app);
        assertEquals(EP2, PlaybackController.currentTrack.trackId);
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);
        assertEquals(6000L, PlaybackController.positionMs, 600L);
        assertTrue(TestSupport.read(app, "play_queue.json").contains("ep2.mp3"));
    }
}
