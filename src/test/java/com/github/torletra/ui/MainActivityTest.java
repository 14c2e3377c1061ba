/*
 * Drives MainActivity under Robolectric through the manifest's launcher intent and checks startup
 * wiring, tab switching, the feed refresh bar and theme choice. Each test calls launch(), which
 * builds and sets up the activity, records its controller in started and idles the main looper.
 * After each test, finish() tears down every activity still alive. The tests read the activity's
 * binding, currentTab and appliedThemeMode fields directly and look fragments up by Tab name tags.
 * Preferences the activity reads at launch must be committed before launch() is called.
 */
package com.github.torletra.ui;

import static app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.content.ImageLoader;
import app.download.cache.HttpClientHolder;
import app.download.ui.DownloadsFragment;
import app.episodes.SubscriptionFragment;
import app.podcast.ProgressNotifier;
import app.ui.listeners.Tab;

import com.github.torletra.TorletraApp;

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
    /**
     * Every controller built by launch(), kept so that finish() can end whatever a test left
     * running. A test may already have destroyed one; the isDestroyed check in finish() skips it.
     */
    private final java.util.List<ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    @After
    public void finish() {
        // Destroyed activities leave AppCompat's list of live ones, which a night mode change recreates.
        for (ActivityController<MainActivity> controller : started) {
            // Goes through pause, stop and destroy in lifecycle order. An activity the test
            // already destroyed, such as the first one in the theme test, is not driven through
            // its lifecycle a second time.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /**
     * Starts the activity the way a home screen tap would. If the manifest's launcher points to
     * another class, the test fails here instead of at a later assertion.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        started.add(controller);
        // Runs the work that setup posted to the main looper before the caller inspects views or
        // fragments.
        idle();
        return controller;
    }

    @Test
    public void startsFromLauncherWithTabsMiniPlayerAndRefreshBar() {
        // Application-level setup must run before any activity exists. The manifest's application
        // is TorletraApp, it points the image cache at cache/covers, and it gives the HTTP client
        // holder a context.
        assertTrue(app instanceof TorletraApp);
        assertEquals(new File(app.getCacheDir(), "covers"), ImageLoader.cacheDir);
        assertNotNull(HttpClientHolder.appContext);
        MainActivity activity = launch().get();

        assertTrue(activity.binding.subscriptionsTab.isSelected());
        assertFalse(activity.binding.downloadsTab.isSelected());
        assertFalse(activity.binding.settingsTab.isSelected());
        // Each tab's fragment is found under a tag equal to its Tab enum name.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(Tab.SUBSCRIPTIONS.name());
        assertTrue(shown instanceof SubscriptionFragment);
        assertTrue(shown.isVisible());
        // No track: no mini player, and no refresh running: no refresh bar.
        assertEquals(View.GONE, activity.binding.miniPlayer.root.getVisibility());
        assertEquals(View.GONE, activity.binding.refreshBar.getVisibility());

        // A running feed refresh shows the bar; its end hides the bar and only the bar.
        ProgressNotifier.publish(1, 3, "某播客", true);
        // Lets the activity handle the published progress on the main looper before the bar is
        // read. Publishing 1 of 3 with the running flag true gives the bar a max of 3 and a
        // progress of 1.
        idle();
        assertEquals(View.VISIBLE, activity.binding.refreshBar.getVisibility());
        assertEquals(3, activity.binding.refreshProgress.getMax());
        assertEquals(1, activity.binding.refreshProgress.getProgress());
        // A publish with the running flag false ends the refresh. The bar goes away while the root
        // view stays visible.
        ProgressNotifier.publish(3, 3, "", false);
        idle();
        assertEquals(View.GONE, activity.binding.refreshBar.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.root.getVisibility());
    }

    @Test
    public void tabsShowOneFragmentEachCreatedOnceAndTheTabSurvivesRecreation() {
        // Tabs are switched by clicking their views. Each switch hides the previous fragment
        // instead of replacing it, so the same SUBSCRIPTIONS instance comes back and the manager
        // ends up holding exactly three fragments.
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
        // recreate() builds a new activity instance. The selected tab must come back from saved
        // state. The manager's restored fragments must not gain freshly created duplicates, so the
        // count is still 3.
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
    public void darkThemesAndTheLegacyDarkSettingSwitchToNightMode() {
        // The theme is read from the "settings" preferences at launch. theme_mode "oled" is
        // applied as given and sets the default night mode to yes.
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        settings.edit().putString("theme_mode", "oled").commit();
        ActivityController<MainActivity> oled = launch();
        assertEquals("oled", oled.get().appliedThemeMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Destroying this activity here takes it off AppCompat's live list before the next launch
        // sets night mode again.
        oled.pause().stop().destroy();

        // With no theme_mode set, the older boolean dark_theme being true is applied as the "dark"
        // mode, which is still night mode yes.
        settings.edit().remove("theme_mode").putBoolean("dark_theme", true).commit();
        assertEquals("dark", launch().get().appliedThemeMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
