package com.github.torletra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.content.ImageLoader;
import app.download.cache.HttpClientHolder;
import app.download.ui.DownloadsFragment;
import app.episodes.SubscriptionFragment;
import app.playback.PlaybackController;
import app.playback.PlaybackState2;
import app.playback.Track;
import app.podcast.ProgressNotifier;
import app.ui.listeners.Tab;

import com.github.torletra.R;
import com.github.torletra.TorletraApp;
import com.github.torletra.ui.player.PlayerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.settings.AboutFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final java.util.List<ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    @After
    public void finish() {
        // Destroyed activities leave AppCompat's list of live ones, which a night mode change recreates.
        for (ActivityController<MainActivity> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        PlaybackController.currentTrack = null;
        PlaybackController.playbackState = PlaybackState2.IDLE;
        PlaybackController.positionMs = 0L;
        PlaybackController.durationMs = 0L;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        started.add(controller);
        idle();
        return controller;
    }

    @Test
    public void startsFromLauncherWithTabsMiniPlayerAndRefreshBar() {
        assertTrue(app instanceof TorletraApp);
        assertEquals(new File(app.getCacheDir(), "covers"), ImageLoader.cacheDir);
        assertNotNull(HttpClientHolder.appContext);
        MainActivity activity = launch().get();

        assertTrue(activity.binding.subscriptionsTab.isSelected());
        assertFalse(activity.binding.downloadsTab.isSelected());
        assertFalse(activity.binding.settingsTab.isSelected());
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(Tab.SUBSCRIPTIONS.name());
        assertTrue(shown instanceof SubscriptionFragment);
        assertTrue(shown.isVisible());
        // No track: no mini player, and no refresh running: no refresh bar.
        assertEquals(View.GONE, activity.binding.miniPlayer.root.getVisibility());
        assertEquals(View.GONE, activity.binding.refreshBar.getVisibility());

        PlaybackController.currentTrack = new Track("http://127.0.0.1/a.mp3", "第一集", " ", "", null);
        PlaybackController.playbackState = PlaybackState2.PAUSED;
        PlaybackController.durationMs = 100_000L;
        PlaybackController.positionMs = 25_000L;
        PlaybackController.notifyListeners();
        idle();
        assertEquals(View.VISIBLE, activity.binding.miniPlayer.root.getVisibility());
        assertEquals("第一集", activity.binding.miniPlayer.titleText.getText().toString());
        assertEquals(activity.getString(R.string.unknown_podcast), activity.binding.miniPlayer.subtitleText.getText().toString());
        assertEquals(activity.getString(R.string.play_pause_play), activity.binding.miniPlayer.playPauseButton.getContentDescription());
        assertEquals(250, activity.binding.miniPlayer.miniProgress.getProgress());

        // A running feed refresh shows the bar; its end hides the bar and only the bar.
        ProgressNotifier.publish(1, 3, "某播客", true);
        idle();
        assertEquals(View.VISIBLE, activity.binding.refreshBar.getVisibility());
        assertEquals(3, activity.binding.progress.getMax());
        assertEquals(1, activity.binding.progress.getProgress());
        ProgressNotifier.publish(3, 3, "", false);
        idle();
        assertEquals(View.GONE, activity.binding.refreshBar.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.root.getVisibility());
    }

    @Test
    public void tabsShowOneFragmentEachCreatedOnceAndTheTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment subscriptions = fm.findFragmentByTag(Tab.SUBSCRIPTIONS.name());

        activity.binding.downloadsTab.performClick();
        idle();
        Fragment downloads = fm.findFragmentByTag(Tab.DOWNLOADS.name());
        assertTrue(downloads instanceof DownloadsFragment);
        assertTrue(downloads.isVisible());
        assertTrue(subscriptions.isHidden());
        assertTrue(activity.binding.downloadsTab.isSelected());

        activity.binding.settingsTab.performClick();
        idle();
        Fragment settings = fm.findFragmentByTag(Tab.SETTINGS.name());
        assertTrue(settings instanceof AboutFragment);
        assertTrue(settings.isVisible());
        assertTrue(downloads.isHidden());

        activity.binding.subscriptionsTab.performClick();
        idle();
        assertSame(subscriptions, fm.findFragmentByTag(Tab.SUBSCRIPTIONS.name()));
        assertTrue(subscriptions.isVisible());
        assertTrue(settings.isHidden());
        assertEquals(3, fm.getFragments().size());

        activity.binding.downloadsTab.performClick();
        idle();
        controller.recreate();
        idle();
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertEquals(Tab.DOWNLOADS, recreated.currentTab);
        assertTrue(recreated.binding.downloadsTab.isSelected());
        FragmentManager fm2 = recreated.getSupportFragmentManager();
        assertEquals(3, fm2.getFragments().size());
        assertTrue(fm2.findFragmentByTag(Tab.DOWNLOADS.name()).isVisible());
    }

    @Test
    public void miniPlayerTapOpensThePlayerButAPullDownOnlyStops() {
        PlaybackController.currentTrack = new Track("http://127.0.0.1/a.mp3", "第一集", "某播客", "", null);
        PlaybackController.playbackState = PlaybackState2.PAUSED;
        MainActivity activity = launch().get();
        View mini = activity.binding.miniPlayer.root;

        long t = SystemClock.uptimeMillis();
        float pull = 60 * activity.getResources().getDisplayMetrics().density;
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
        idle();
        assertNull(PlaybackController.currentTrack);
        assertNull(shadowOf(activity).getNextStartedActivity());

        mini.performClick();
        idle();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int color(android.content.Context context, int attr) {
        TypedValue value = new TypedValue();
        assertTrue(context.getTheme().resolveAttribute(attr, value, true));
        return value.data;
    }

    @Test
    public void themeModeSettingPicksTheThemeAndAChangeRecreates() {
        android.content.SharedPreferences settings = app.getSharedPreferences("settings", 0);
        settings.edit().putString("theme_mode", "amber").commit();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertEquals("amber", activity.appliedThemeMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        int amberTop = color(new android.view.ContextThemeWrapper(app, R.style.Theme_Podcast_Amber), R.attr.colorTopBackground);
        assertEquals(amberTop, color(activity, R.attr.colorTopBackground));

        // Changed while in the background: the activity is rebuilt on resume with the new theme.
        controller.pause().stop();
        settings.edit().putString("theme_mode", "ocean").commit();
        controller.restart().resume();
        idle();
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertEquals("ocean", recreated.appliedThemeMode);
        int oceanTop = color(new android.view.ContextThemeWrapper(app, R.style.Theme_Podcast_Ocean), R.attr.colorTopBackground);
        assertEquals(oceanTop, color(recreated, R.attr.colorTopBackground));
        controller.pause().stop().destroy();

        // The dark themes also switch to the night mode.
        settings.edit().putString("theme_mode", "oled").commit();
        ActivityController<MainActivity> oled = launch();
        assertEquals("oled", oled.get().appliedThemeMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        int oledTop = color(new android.view.ContextThemeWrapper(app, R.style.Theme_Podcast_Oled), R.attr.colorTopBackground);
        assertEquals(oledTop, color(oled.get(), R.attr.colorTopBackground));
        oled.pause().stop().destroy();

        // The legacy on/off setting picks the default theme in its dark form.
        settings.edit().remove("theme_mode").putBoolean("dark_theme", true).commit();
        MainActivity legacy = launch().get();
        assertEquals("dark", legacy.appliedThemeMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
