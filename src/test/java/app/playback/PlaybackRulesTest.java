/*
 * Exercises PlaybackController, PlayQueue and EpisodeStateStore under Robolectric, on real WAV
 * files of chosen lengths registered as finished downloads. Each test writes its downloads and any
 * saved episode_states.json or play_queue.json, then calls TestSupport.start. play() turns a
 * download into a track and idles the main looper so the player settles before positions are read.
 * Sleep timers run by advancing the main looper's clock. A restart is a further TestSupport.start
 * call after the state file has been rewritten.
 */
package app.playback;

import static app.TestSupport.click;
import static app.TestSupport.dialog;
import static app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.github.torletra.ui.player.PlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.TestSupport;
import app.download.DownloadManager;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;

/** The rules playback rests on: seeking, resuming, the sleep timer, the queue and which session comes back. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset();
    }

    private void downloads(String... namesAndSeconds) throws Exception {
        app.download.DownloadTask[] tasks = new app.download.DownloadTask[namesAndSeconds.length / 2];
        for (int i = 0; i < tasks.length; i++) {
            String name = namesAndSeconds[2 * i];
            File file = TestSupport.wav(app, name + ".wav", Integer.parseInt(namesAndSeconds[2 * i + 1]));
            tasks[i] = TestSupport.task("http://127.0.0.1/" + name + ".mp3", name, file);
        }
        TestSupport.writeDownloads(app, tasks);
    }

    private static String url(String name) {
        return "http://127.0.0.1/" + name + ".mp3";
    }

    /**
     * Builds one entry of episode_states.json, keyed by the episode's URL.
     */
    private static String state(String name, long position, long duration, boolean played, long at) {
        return "{\"id\":\"" + url(name) + "\",\"positionMs\":" + position + ",\"durationMs\":" + duration
                + ",\"played\":" + played + ",\"lastPlayedAt\":" + at + "}";
    }

    /**
     * Looks up the download by URL, converts it to a track and plays it; idle() lets the player's
     * posted work finish first.
     */
    private void play(String name) {
        PlaybackController.playTrack(PlaybackController.toTrack(DownloadManager.getTask(url(name))));
        idle();
    }

    @Test
    public void seekStaysWithinTheEpisode() throws Exception {
        downloads("a", "60");
        TestSupport.start(app);
        play("a");
        // A negative seek is clamped to 0, and a seek past the end is clamped to 1500 ms before
        // it: 60000 - 1500 = 58500.
        PlaybackController.seekTo(-5000L);
        idle();
        assertEquals(0L, PlaybackController.getPosition());
        PlaybackController.seekTo(120000L);
        idle();
        assertEquals(58500L, PlaybackController.getPosition());
        // Without a player the stored duration bounds the position.
        PlaybackController.stop();
        PlaybackController.durationMs = 30000L;
        PlaybackController.seekTo(99000L);
        // The same margin applies to the stored duration: 30000 - 1500 = 28500.
        assertEquals(28500L, PlaybackController.getPosition());
    }

    @Test
    public void resumePositionFollowsTheSavedState() throws Exception {
        // Four 60 s files with saved positions near the start, in the middle and near the end,
        // plus one already played, to show when a saved position is reused.
        downloads("early", "60", "middle", "60", "end", "60", "done", "60");
        TestSupport.writeFile(app, "episode_states.json", "{\"states\":[" + state("early", 2000, 60000, false, 1) + ","
                + state("middle", 30000, 60000, false, 1) + "," + state("end", 57000, 60000, false, 1) + ","
                + state("done", 30000, 60000, true, 1) + "]}");
        TestSupport.start(app);
        play("early");
        // 2000 ms restarts at 0, 30000 resumes there, 57000 of 60000 lies near the end and
        // restarts at 0, and a played episode restarts at 0.
        assertEquals(0L, PlaybackController.getPosition());
        play("middle");
        assertEquals(30000L, PlaybackController.getPosition());
        play("end");
        assertEquals(0L, PlaybackController.getPosition());
        play("done");
        assertEquals(0L, PlaybackController.getPosition());
        // Paused within 5 s of the end counts as played.
        PlaybackController.seekTo(56000L);
        idle();
        // The toggle pauses here, and that pause is what sets played.
        PlaybackController.togglePlayPause();
        assertTrue(EpisodeStateStore.instance.getState(url("done")).played);
    }

    @Test
    public void missingFileAndFocusLossAreHandled() throws Exception {
        downloads("a", "60");
        TestSupport.start(app);
        play("a");
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // The shadow AudioManager keeps the last focus request, so the test calls its listener
        // directly with a permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);

        // With the file behind the download deleted, the next play ends in ERROR, and a
        // PlayerActivity built afterwards shows the message for a missing local file.
        new File(DownloadManager.getTask(url("a")).filePath).delete();
        PlaybackController.stop();
        play("a");
        assertEquals(PlayerState.ERROR, PlaybackController.playbackState);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(View.VISIBLE, player.binding.errorText.getVisibility());
        assertEquals("本地文件不存在", player.binding.errorText.getText().toString());
    }

    /**
     * Opens the sleep dialog from the player's button and picks the entry with the given label.
     */
    private static void choose(PlayerActivity player, String label) {
        player.binding.sleepButton.performClick();
        idle();
        click(dialog(), label);
    }

    @Test
    public void sleepTimerChoicesHitTheirEntryWithAndWithoutATimer() throws Exception {
        // a lasts 1500 s, longer than the 15-minute timer, and c follows it in the saved queue.
        downloads("a", "1500", "c", "10");
        TestSupport.writeFile(app, "play_queue.json", "{\"ids\":[\"" + url("a") + "\",\"" + url("c") + "\"]}");
        TestSupport.start(app);
        play("a");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        choose(player, "30 分钟");
        // The deadline is about 30 minutes from now; 5000 ms of slack covers the time the test
        // itself takes.
        assertEquals(System.currentTimeMillis() + 30 * 60000L, PlaybackController.sleepDeadline, 5000L);
        choose(player, "本集播完后停止");
        assertTrue(PlaybackController.stopAfterTrack);
        // Choosing stop-after-track clears the timed deadline, and switching the timer off clears
        // the stop-after-track flag.
        assertEquals(0L, PlaybackController.sleepDeadline);
        choose(player, "关闭睡眠定时");
        assertFalse(PlaybackController.stopAfterTrack);
        choose(player, "15 分钟");
        assertFalse(PlaybackController.stopAfterTrack);
        // Advancing the main looper 15 minutes fires the timer: playback pauses and the deadline
        // goes back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);
        assertEquals(0L, PlaybackController.sleepDeadline);

        // At the end of the episode playback stops there, marked played, instead of going on to c.
        choose(player, "本集播完后停止");
        player.binding.playPauseButton.performClick();
        // About 900 of a's 1500 s have played, so 601 s more carries playback just past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertEquals(url("a"), PlaybackController.currentTrack.trackId);
        assertEquals(PlayerState.PAUSED, PlaybackController.playbackState);
        // The one-shot flag is cleared once it has fired, and the saved position returns to 0.
        assertFalse(PlaybackController.stopAfterTrack);
        assertTrue(EpisodeStateStore.instance.getState(url("a")).played);
        assertEquals(0L, EpisodeStateStore.instance.getState(url("a")).positionMs);
    }

    @Test
    public void queueMovesAndSessionRestoreChoice() throws Exception {
        downloads("a", "60", "b", "60", "c", "60");
        TestSupport.start(app);
        // No queue file has been written, so start leaves no current track.
        assertNull(PlaybackController.currentTrack);
        // enqueue returns true only for a new, non-blank id; a repeat of a and a blank string are
        // both refused.
        assertTrue(PlayQueue.enqueue(url("a")));
        assertFalse(PlayQueue.enqueue(url("a")));
        assertFalse(PlayQueue.enqueue(" "));
        PlayQueue.enqueue(url("b"));
        PlayQueue.enqueue(url("c"));
        // move(0, 2) turns a, b, c into b, c, a. move(0, 5) names a slot past the end and leaves
        // the order unchanged. The queue is saved to play_queue.json right away.
        PlayQueue.move(0, 2);
        PlayQueue.move(0, 5);
        assertEquals(Arrays.asList(url("b"), url("c"), url("a")), PlayQueue.snapshot());
        assertEquals(url("b"), new JSONObject(TestSupport.read(app, "play_queue.json")).getJSONArray("ids").getString(0));

        // The most recently played unfinished episode wins over queue order.
        TestSupport.writeFile(app, "episode_states.json", "{\"states\":[" + state("b", 9000, 60000, true, 9) + ","
                + state("c", 4000, 60000, false, 3) + "," + state("a", 7000, 60000, false, 5) + "]}");
        // b is played; of the unfinished c (lastPlayedAt 3) and a (lastPlayedAt 5), a is the more
        // recent.
        TestSupport.start(app);
        assertEquals(url("a"), PlaybackController.currentTrack.trackId);
        // With no unfinished history the first unplayed one is offered, else the last in the queue.
        TestSupport.writeFile(app, "episode_states.json", "{\"states\":[" + state("b", 0, 60000, true, 9) + "]}");
        // Only b has a state, and it is played, so the first unplayed entry in the queue order b,
        // c, a is c.
        TestSupport.start(app);
        assertEquals(url("c"), PlaybackController.currentTrack.trackId);
        TestSupport.writeFile(app, "episode_states.json", "{\"states\":[" + state("a", 0, 1, true, 1) + ","
                + state("b", 0, 1, true, 1) + "," + state("c", 0, 1, true, 1) + "]}");
        // All three are played, so the last in the queue, a, is offered.
        TestSupport.start(app);
        assertEquals(url("a"), PlaybackController.currentTrack.trackId);
    }
}
