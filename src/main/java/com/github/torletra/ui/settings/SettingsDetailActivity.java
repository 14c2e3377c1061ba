/*
 * Shows the settings of one category on a single screen: the category is found from the intent
 * extra, its layout is inflated under a back bar, and the rows are filled from stored preferences.
 * Playback rows read the skip intervals from "playback_prefs", while appearance rows read theme,
 * fullscreen, episode description, episode cover, grid columns and downloads grouping from
 * "settings". Each value TextView is handed to its row's click listener, and the label helpers
 * format the values shown. applySystemUi runs on create, on resume and whenever focus returns, so
 * the fullscreen preference is reapplied after dialogs or other screens change the system bars.
 */
package com.github.torletra.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.widget.TorletraSwitch;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.download.ui.ScreenClickListener;
import app.ui.listeners.ThemedActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import app.dialog.DialogBuilder;
import settings.SettingsCategory;
import ui.settings.DialogResultHandler;
import ui.settings.OptionClickListener;
import ui.settings.SwitchChangeListener;
import ui.settings.SwitchRowClickListener;
import update.CompatUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Shows the settings of one category, selected by the "settings_category" intent extra
 * (appearance when missing or unknown), below a back bar.
 */

@SuppressWarnings("unused")
public final class SettingsDetailActivity extends ThemedActivity {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    /** Theme style for a theme name, or null for themes without their own style. */
    public static Integer themeStyleFor(final String theme) {
        // A String switch throws NullPointerException on a null name, so callers must pass a
        // non-null theme; "dark", "light" and unknown names all fall through to null.
        switch (theme) {
            case "mono":
                return R.style.Theme_Podcast_Mono;
            case "oled":
                return R.style.Theme_Podcast_Oled;
            case "amber":
                return R.style.Theme_Podcast_Amber;
            case "ocean":
                return R.style.Theme_Podcast_Ocean;
            default:
                break;
        }
        return null;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields null, which matches no constant through Objects.equals, so the
        // loop finds nothing and the fallback below applies.
        final String categoryName = getIntent().getStringExtra("settings_category");
        SettingsCategory category = null;
        for (final SettingsCategory candidate : SettingsCategory.values()) {
            // Matching is on the exact enum constant name, so the extra must be spelled as the
            // constant is, case included.
            if (Objects.equals(candidate.name(), categoryName)) {
                category = candidate;
                break;
            }
        }
        if (category == null) {
            category = SettingsCategory.APPEARANCE;
        }

        setContentView(R.layout.activity_settings_detail);
        applySystemUi();
        CompatUtils.animateStatusBarFade(this);

        // The back bar.
        ((ImageButton) findViewById(R.id.set_back)).setOnClickListener(new ScreenClickListener(2, this));
        ((TextView) findViewById(R.id.set_title)).setText(category.title);

        final ViewGroup container = (FrameLayout) findViewById(R.id.set_container);
        // Inflating with attachToRoot false and then calling addView gives the content the
        // container's layout params while adding it exactly once.
        final View content = getLayoutInflater().inflate(category.layout, container, false);
        container.addView(content);

        // Ordinal 0 is the appearance branch and ordinal 1 the playback branch; any other ordinal
        // throws, so a new category, or a reordering of the enum, needs this dispatch updated too.
        final int ordinal = category.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            // Playback: skip back / skip forward intervals.
            final TextView backValue = (TextView) content.findViewById(R.id.set_skip_back_value);
            final TextView forwardValue = (TextView) content.findViewById(R.id.set_skip_forward_value);
            // Both intervals default to 15 seconds when nothing is stored, so a fresh install
            // shows "15" on each row.
            backValue.setText(secondsLabel(getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
                    .getInt("skip_back_seconds", 15)));
            forwardValue.setText(secondsLabel(getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
                    .getInt("skip_forward_seconds", 15)));
            // The value TextView is passed along so the listener can refresh the label after a new
            // interval is picked.
            content.findViewById(R.id.set_skip_back_row).setOnClickListener(new OptionClickListener(this, backValue, 2));
            content.findViewById(R.id.set_skip_forward_row).setOnClickListener(new OptionClickListener(this, forwardValue, 3));
        } else {
            // Appearance.
            final TextView themeValue = (TextView) content.findViewById(R.id.set_theme_value);
            final SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The theme comes from "theme_mode" first; with it absent, a stored "dark_theme" of
            // true gives "dark" and false gives "light", and with neither key the result is
            // "ocean". The resolved name is never null, so themeLabel is always safe to call here.
            String theme = prefs.getString("theme_mode", null);
            if (theme == null) {
                // Fall back to the older boolean setting, else the default theme.
                if (prefs.contains("dark_theme")) {
                    if (prefs.getBoolean("dark_theme", false)) {
                        theme = "dark";
                    } else {
                        theme = "light";
                    }
                } else {
                    theme = "ocean";
                }
            }
            themeValue.setText(themeLabel(theme));
            content.findViewById(R.id.set_theme_row).setOnClickListener(new OptionClickListener(this, themeValue, 4));

            final TorletraSwitch fullscreenSwitch = (TorletraSwitch) content.findViewById(R.id.set_fullscreen_switch);
            // The stored state is applied before the change listener is attached, so setting the
            // initial value cannot reach that listener; the default is off.
            fullscreenSwitch.setChecked(getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("fullscreen", false));
            fullscreenSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 0));
            // The row listener holds the switch, so a tap anywhere on the row can act on the
            // switch and not only on its thumb.
            content.findViewById(R.id.set_fullscreen_row).setOnClickListener(new SwitchRowClickListener(fullscreenSwitch, 0));

            final TorletraSwitch descriptionSwitch = (TorletraSwitch) content.findViewById(R.id.set_description_switch);
            // Episode descriptions default to on, unlike the other two switches, which default to
            // off.
            descriptionSwitch.setChecked(getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("episode_description", true));
            descriptionSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 1));
            content.findViewById(R.id.set_description_row).setOnClickListener(new SwitchRowClickListener(descriptionSwitch, 1));

            final TorletraSwitch coverSwitch = (TorletraSwitch) content.findViewById(R.id.set_cover_switch);
            coverSwitch.setChecked(getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("episode_cover", false));
            coverSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 2));
            content.findViewById(R.id.set_cover_row).setOnClickListener(new SwitchRowClickListener(coverSwitch, 2));

            final TextView columnsValue = (TextView) content.findViewById(R.id.set_grid_value);
            // A stored 0 or less shows the auto label, and with nothing stored the default of 3
            // shows the count label.
            columnsValue.setText(gridColumnsLabel(getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getInt("grid_columns", 3)));
            content.findViewById(R.id.set_grid_row).setOnClickListener(new OptionClickListener(this, columnsValue, 0));

            final TextView downloadsValue = (TextView) content.findViewById(R.id.set_downloads_value);
            // With no value stored, downloads grouping reads as false and shows the by-date label.
            final String grouping = getString(getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("downloads_by_podcast", false) ? R.string.settings_downloads_sort_podcast : R.string.settings_downloads_sort_date);
            downloadsValue.setText(grouping);
            content.findViewById(R.id.set_downloads_row).setOnClickListener(new OptionClickListener(this, downloadsValue, 1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        applySystemUi();
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applySystemUi();
        }
    }

    /** Applies the persisted fullscreen flag: hides the system bars when set, shows them otherwise. */
    public final void applySystemUi() {
        // When the flag is set, the bars are hidden through the compat controller with
        // swipe-to-reveal transient behaviour, and the three legacy visibility flags are OR-ed
        // into the existing ones. Otherwise exactly those three flags are masked out, so any other
        // visibility bits are kept.
        final boolean fullscreen = getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("fullscreen", false);
        final Window window = getWindow();
        final WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (fullscreen) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }
    }

    /** Label for the grid column setting; zero or less has its own label. */
    public final String gridColumnsLabel(final int columns) {
        final String label;
        // For example, columns 0 or -1 gives the auto label, while 4 gives the count label with 4
        // formatted in.
        if (columns <= 0) {
            label = getString(R.string.settings_grid_columns_auto);
        } else {
            label = getString(R.string.settings_grid_columns_count, Integer.valueOf(columns));
        }
        return label;
    }

    /** Label for a number of seconds. */
    public final String secondsLabel(final int seconds) {
        return getString(R.string.settings_seconds, Integer.valueOf(seconds));
    }

    /** Shows a picker of the skip intervals, preselecting the current one if it is among them. */
    public final void showSecondsPicker(final String title, final int current, final TextView target,
                                        final Function1 onPicked) {
        // labels is parallel to options by index; DialogResultHandler receives options to map a
        // picked index back to seconds.
        final int[] options = {10, 15, 30, 45, 60};
        // The labels list is built in the same order as options, so index i of the dialog stands
        // for options[i] seconds; for example, index 2 means 30.
        final ArrayList<String> labels = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            labels.add(secondsLabel(options[i]));
        }
        // A current value outside the list, such as 20, leaves selected at -1, and the dialog then
        // opens with no preselected choice.
        int selected = -1;
        for (int i = 0; i < 5; i++) {
            if (options[i] == current) {
                selected = i;
                break;
            }
        }
        DialogBuilder.singleChoice(this, title, labels, selected,
                new DialogResultHandler(options, target, this, onPicked, 0)).show();
    }

    /** Display label for a theme name; unknown names get the light theme's label. */
    public final String themeLabel(final String theme) {
        final int labelRes;
        // A null theme would throw here, since the switch is on a String; "light" and every
        // unrecognised name share the default branch.
        switch (theme) {
            case "dark":
                labelRes = R.string.settings_theme_dark;
                break;
            case "mono":
                labelRes = R.string.settings_theme_mono;
                break;
            case "oled":
                labelRes = R.string.settings_theme_oled;
                break;
            case "amber":
                labelRes = R.string.settings_theme_amber;
                break;
            case "ocean":
                labelRes = R.string.settings_theme_ocean;
                break;
            default:
                labelRes = R.string.settings_theme_light;
                break;
        }
        return getString(labelRes);
    }
}
