/*
 * Click listener that casts its untyped target according to the action code, then either resets
 * the downloads screen or closes a help or settings screen.
 */
package app.download.ui;

import android.view.View;

import com.github.torletra.ui.help.HelpActivity;
import com.github.torletra.ui.settings.SettingsDetailActivity;

public final class ScreenClickListener implements View.OnClickListener {

    // Selects the kind of target this listener acts on
    public final int action;
    /**
     * Its runtime type must match the action: a DownloadsFragment for 0, a HelpActivity for 1,
     * otherwise a SettingsDetailActivity, or the cast throws ClassCastException.
     */
    public final Object target;

    public ScreenClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        Object target = this.target;
        switch (this.action) {
            case 0:
                DownloadsFragment fragment = (DownloadsFragment) target;
                // The selection is cleared before refresh, so the refresh runs with no podcast
                // selected.
                fragment.selectedPodcast = null;
                fragment.refresh();
                return;
            case 1:
                HelpActivity helpActivity = (HelpActivity) target;
                helpActivity.finish();
                return;
            default:
                SettingsDetailActivity settingsActivity = (SettingsDetailActivity) target;
                settingsActivity.finish();
                return;
        }
    }
}
