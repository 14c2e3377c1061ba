/*
 * Base activity that reads the theme setting from the "settings" preferences. It applies the
 * matching night mode and style before super.onCreate builds the activity, and it remembers the
 * mode it used. onResume reads the setting again and recreates the activity when the setting no
 * longer matches the remembered mode.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.github.torletra.R;

public abstract class ThemedActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set in onCreate; onResume calls equals on it, so it must not be null by then.
     */
    public String appliedThemeMode;

    public ThemedActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String mode = sp.getString("theme_mode", null);
        if (mode == null) {
            // Fall back to the older on/off dark theme setting
            if (sp.contains("dark_theme")) {
                mode = sp.getBoolean("dark_theme", false) ? "dark" : "light";
            } else mode = "ocean";
        }
        // Night mode 1 for light themes, 2 for dark and oled
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(!mode.equals("dark") && !mode.equals("oled") ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
        // Only amber, mono, ocean and oled set their own style; dark, light and unknown values
        // keep the activity's declared theme and differ only by night mode.
        switch (mode) {
            case "amber":
                setTheme(R.style.Theme_Podcast_Amber);
                break;
            case "mono":
                setTheme(R.style.Theme_Podcast_Mono);
                break;
            case "ocean":
                setTheme(R.style.Theme_Podcast_Ocean);
                break;
            case "oled":
                setTheme(R.style.Theme_Podcast_Oled);
                break;
            default:
                break;
        }
        // The resolved mode is stored, so a missing setting is recorded as "ocean" and onResume
        // compares like with like.
        this.appliedThemeMode = mode;
        // setTheme has to run before super.onCreate so that views created afterwards use the
        // chosen style.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        String applied = appliedThemeMode;
        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // This repeats the fallback from onCreate. The two must stay in step, or a mismatch would
        // recreate the activity on every resume; recreate runs onCreate again, which applies the
        // new mode.
        String mode = sp.getString("theme_mode", null);
        if (mode == null) {
            if (sp.contains("dark_theme")) {
                mode = sp.getBoolean("dark_theme", false) ? "dark" : "light";
            } else mode = "ocean";
        }
        // Rebuild when the theme setting changed while in the background
        if (!applied.equals(mode)) recreate();
    }
}
