/*
 * Exercises the Settings tab of MainActivity and the screens it opens (SettingsDetailActivity for
 * each SettingsCategory, and HelpActivity) under Robolectric, checking shown texts, saved
 * preferences and how the main screen reacts. Each test builds MainActivity through
 * openSettingsTab, clicks a row, takes the Intent that click started and builds that activity from
 * it with Robolectric. Choices in the settings screens go through choose, which opens a row's
 * dialog and clicks a label in the dialog shown last. Colours are compared through the theme
 * attributes that color resolves, so the assertions follow the active theme rather than fixed
 * resource ids.
 */
package ui.settings;

import static app.TestSupport.click;
import static app.TestSupport.dialog;
import static app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;
import com.github.torletra.ui.help.HelpActivity;
import com.github.torletra.ui.settings.SettingsDetailActivity;
import com.github.torletra.ui.widget.TorletraSwitch;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.download.ui.DownloadsFragment;
import app.episodes.SubscriptionFragment;
import update.CompatUtils;

/** The Settings tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Test
    public void settingsTabShowsVersionAndOpensSettingsAndHelp() {
        MainActivity main = openSettingsTab().get();
        assertEquals("版本 1.0（正式版）", text(main, R.id.about_status));
        assertEquals("当前版本 1.0", text(main, R.id.about_validate_version));

        // The extra carries the SettingsCategory constant's name, so a renamed enum constant
        // breaks this assertion and whatever reads the extra.
        Intent appearance = started(main, R.id.about_github);
        assertEquals(SettingsDetailActivity.class.getName(), appearance.getComponent().getClassName());
        assertEquals("APPEARANCE", appearance.getStringExtra("settings_category"));
        assertEquals("PLAYBACK", started(main, R.id.about_credits_github).getStringExtra("settings_category"));
        assertEquals(HelpActivity.class.getName(), started(main, R.id.about_support).getComponent().getClassName());
    }

    @Test
    public void appearanceSettingsAreSavedAndReadByTheMainScreen() {
        // The controller is kept, not only the activity, so the test can later pause and resume
        // the main screen to make it read the settings again.
        ActivityController<MainActivity> mainController = openSettingsTab();
        MainActivity main = mainController.get();
        SettingsDetailActivity settings = Robolectric.buildActivity(SettingsDetailActivity.class,
                started(main, R.id.about_github)).setup().get();
        assertEquals("外观", text(settings, R.id.set_title));
        assertEquals("海洋", text(settings, R.id.set_theme_value));

        // Each row click flips its switch; the expected values below are the opposite of each
        // default passed to getBoolean, so a key that was never written fails the assertion.
        settings.findViewById(R.id.set_fullscreen_row).performClick();
        settings.findViewById(R.id.set_description_row).performClick();
        settings.findViewById(R.id.set_cover_row).performClick();
        assertTrue(((TorletraSwitch) settings.findViewById(R.id.set_fullscreen_switch)).isChecked());
        choose(settings, R.id.set_grid_row, "4 列");
        choose(settings, R.id.set_downloads_row, "按播客分组");
        assertEquals("4 列", text(settings, R.id.set_grid_value));
        assertEquals("按播客分组", text(settings, R.id.set_downloads_value));

        SharedPreferences prefs = settings.getSharedPreferences("settings", 0);
        assertTrue(prefs.getBoolean("fullscreen", false));
        assertFalse(prefs.getBoolean("episode_description", true));
        assertTrue(prefs.getBoolean("episode_cover", false));
        assertEquals(4, prefs.getInt("grid_columns", 3));
        assertTrue(prefs.getBoolean("downloads_by_podcast", false));

        // Back on the main screen: fullscreen, the grid columns and the downloads grouping take effect.
        settings.findViewById(R.id.set_back).performClick();
        assertTrue(settings.isFinishing());
        // The main screen picks up the changed settings only on this pause and resume, not while
        // the settings screen is open.
        mainController.pause().resume();
        idle();
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        main.findViewById(R.id.nav_subscriptions).performClick();
        idle();
        assertEquals(4, fragment(main, SubscriptionFragment.class).gridColumns);
        main.findViewById(R.id.nav_downloads).performClick();
        idle();
        // Grouping by podcast shows up as the fragment's groupAdapter being the list's adapter,
        // not as a text on screen.
        assertSame(fragment(main, DownloadsFragment.class).groupAdapter,
                ((ListView) main.findViewById(R.id.download_list)).getAdapter());
    }

    @Test
    public void skipSecondsAreSaved() {
        MainActivity main = openSettingsTab().get();
        SettingsDetailActivity settings = Robolectric.buildActivity(SettingsDetailActivity.class,
                started(main, R.id.about_credits_github)).setup().get();
        assertEquals("播放", text(settings, R.id.set_title));
        assertEquals("15 秒", text(settings, R.id.set_skip_back_value));

        choose(settings, R.id.set_skip_back_row, "30 秒");
        choose(settings, R.id.set_skip_forward_row, "45 秒");
        assertEquals("30 秒", text(settings, R.id.set_skip_back_value));
        assertEquals("45 秒", text(settings, R.id.set_skip_forward_value));
        // What the player and the notification skip by.
        SharedPreferences prefs = settings.getSharedPreferences("playback_prefs", 0);
        // A default of 0 matches no offered choice, so a missing key fails here.
        assertEquals(30, prefs.getInt("skip_back_seconds", 0));
        assertEquals(45, prefs.getInt("skip_forward_seconds", 0));
    }

    @Test
    public void choosingAnotherThemeRecreatesTheScreensWithItAndFadesTheStatusBar() {
        ActivityController<MainActivity> mainController = openSettingsTab();
        MainActivity main = mainController.get();
        ActivityController<SettingsDetailActivity> controller = Robolectric.buildActivity(
                SettingsDetailActivity.class, started(main, R.id.about_github)).setup();
        // The main screen is stopped, as it would be behind the settings screen, so its rebuild
        // can be checked when it restarts.
        mainController.pause().stop();
        SettingsDetailActivity before = controller.get();

        // The theme in use: nothing is written, nothing restarts.
        choose(before, R.id.set_theme_row, "海洋");
        // The 200 ms let any posted recreate run; without idling, a recreate the code posted would
        // not have happened yet and the assertSame would pass for the wrong reason.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(before.getSharedPreferences("settings", 0).getString("theme_mode", null));
        assertSame(before, controller.get());

        choose(before, R.id.set_theme_row, "琥珀");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("amber", before.getSharedPreferences("settings", 0).getString("theme_mode", null));

        // The controller now holds a new activity instance, which shows that picking another theme
        // recreated the screen.
        SettingsDetailActivity after = controller.get();
        assertNotSame(before, after);
        // The surface colour expected for the chosen theme is resolved from the new activity's
        // theme, so it shows the recreated screen uses the new theme.
        assertEquals(0xFFFFFAF2, color(after, R.attr.clSurface));
        assertEquals("琥珀", text(after, R.id.set_theme_value));
        // The recreated screen took the old top bar colour for its status bar fade to the new one.
        assertNull(CompatUtils.pendingStatusBarColor);
        // After another 300 ms the fade has ended: the status bar has the new top bar colour and
        // the content frame has only its one child left, with no overlay view remaining.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(color(after, R.attr.themeTopBar), after.getWindow().getStatusBarColor());
        assertEquals(1, ((ViewGroup) after.findViewById(android.R.id.content)).getChildCount());

        // The main screen is rebuilt with the theme when it comes back.
        mainController.restart().resume();
        idle();
        assertNotSame(main, mainController.get());
        assertEquals(0xFFFFFAF2, color(mainController.get(), R.attr.clSurface));
    }

    @Test
    public void helpShowsThePageInTheThemeColours() {
        MainActivity main = openSettingsTab().get();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(main, R.id.about_support)).setup().get();
        WebView web = help.findViewById(R.id.helpWebView);
        // The help page is loaded with loadDataWithBaseURL, so its HTML is read from the WebView
        // shadow instead of from a file.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("使用帮助"));
        // No "{{" left means every placeholder in the page was filled in.
        assertFalse(page.contains("{{"));
        // The theme colour appears as #RRGGBB with the alpha masked off, e.g. 0xFFFFFAF2 becomes
        // "#FFFAF2".
        assertTrue(page.contains(String.format("#%06X", color(help, R.attr.clSurface) & 0xFFFFFF)));
        assertTrue(page.contains(String.format("#%06X", color(help, R.attr.clPrimary) & 0xFFFFFF)));
        help.findViewById(R.id.btnBack).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * setup runs the activity through create, start and resume; idle then runs the work the tab
     * click posted, so the Settings views exist before the caller looks them up.
     */
    static ActivityController<MainActivity> openSettingsTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.nav_settings).performClick();
        idle();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the main screen and returns the activity it started. */
    static Intent started(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // This takes the intent off the shadow's queue of started activities, so each call sees
        // only what its own click started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Opens the row's choice dialog and picks label. */
    static void choose(Activity settings, int row, String label) {
        settings.findViewById(row).performClick();
        // dialog() is the one shown last, which is the dialog this row click just opened.
        click(dialog(), label);
    }

    static int color(Context context, int attr) {
        TypedValue value = new TypedValue();
        assertTrue(context.getTheme().resolveAttribute(attr, value, true));
        // With references resolved, a colour that comes from a resource has a non-zero resourceId
        // and is read through getColor; an inline colour has no resource and its value is in data.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // The first fragment of the requested type is returned; a test that asks for a tab it
        // never opened fails with the AssertionError below.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
