/*
 * Draws a feed refresh's state into the main activity's refresh bar. When nothing is running the
 * bar is hidden; otherwise it is shown with a progress bar and a summary of done, total and the
 * in-flight names.
 */
package app.ui.listeners;

import android.view.View;

import app.podcast.RefreshState;

import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;

public final class ProgressRenderer {
    public final MainActivity activity;

    public ProgressRenderer(MainActivity activity) {
        this.activity = activity;
    }

    public final void render(RefreshState state) {
        if (!state.running) {
            this.activity.binding.refreshBar.setVisibility(View.GONE);
            return;
        }
        this.activity.binding.refreshBar.setVisibility(View.VISIBLE);
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. For example, done 3 of total 12 fills a quarter of the bar.
        this.activity.binding.refreshProgress.setMax(state.total);
        this.activity.binding.refreshProgress.setProgress(state.done);
        // Both branches pass done and total; an empty name list passes an empty string as the
        // third argument instead of the names.
        String summary = state.inFlightNames.length() == 0 ? this.activity.getString(R.string.refresh_progress, new Object[]{Integer.valueOf(state.done), Integer.valueOf(state.total), ""}) : this.activity.getString(R.string.refresh_progress, new Object[]{Integer.valueOf(state.done), Integer.valueOf(state.total), state.inFlightNames});
        // Spaces become middle dots
        String dottedSummary = kotlin.text.StringsKt.replace(summary, ' ', (char) 183, false);
        this.activity.binding.refreshText.setText(dottedSummary);
    }
}
