package settings;

import com.github.torletra.R;

/** The settings screens that SettingsDetailActivity shows: a title and the section layout. */
public enum SettingsCategory {
    APPEARANCE(R.string.settings_appearance, R.layout.settings_appearance),
    PLAYBACK(R.string.settings_playback, R.layout.settings_playback);

    public final int title;
    public final int layout;

    SettingsCategory(int title, int layout) {
        this.title = title;
        this.layout = layout;
    }
}
