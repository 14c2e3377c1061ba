/*
 * Opens the single-choice dialog for one settings row, chosen by kind: grid columns, downloads
 * sort order, skip-back seconds, skip-forward seconds, or, for any other kind, the theme. Each
 * branch reads the current value from shared preferences to mark the checked row. It then hands
 * over a result callback that saves the choice and refreshes valueView: SelectionHandler for grid
 * columns and theme, ResultHandler for sort order, and SkipSecondsSaver through showSecondsPicker
 * for the skip times.
 */
package ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.playback.ResultHandler;
import com.github.torletra.R;
import com.github.torletra.ui.settings.SettingsDetailActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class OptionClickListener implements View.OnClickListener {
  public final SettingsDetailActivity activity;
  public final TextView valueView;
  public final int kind;

  public OptionClickListener(SettingsDetailActivity activity, TextView valueView, int kind) {
    this.activity = activity;
    this.valueView = valueView;
    this.kind = kind;
  }

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0: {
        // Labels, the checked index and SelectionHandler kind 0 all index this one array, so
        // positions line up across them.
        int[] options = {0, 3, 4, 5};
        List<String> labels = new ArrayList<>(options.length);
        for (int i = 0; i < options.length; i++) {
          labels.add(activity.gridColumnsLabel(options[i]));
        }
        int current = activity.getSharedPreferences("settings",
            Context.MODE_PRIVATE).getInt("grid_columns", 3);
        // A stored value missing from options leaves row 0 checked; a stored 4 checks row 2, and
        // the default 3 checks row 1.
        int checked = 0;
        for (int i = 0; i < options.length; i++) {
          if (current == options[i]) {
            checked = i;
            break;
          }
        }
        DialogBuilder
            .singleChoice(activity, activity.getString(R.string.settings_grid_columns),
                labels, checked, new SelectionHandler(options, valueView, activity, 0))
            .show();
        break;
      }
      case 1: {
        // The stored flag becomes the row index: false checks the date row (0), true checks the
        // podcast row (1).
        boolean byPodcast = activity.getSharedPreferences("settings",
            Context.MODE_PRIVATE).getBoolean("downloads_by_podcast", false);
        DialogBuilder
            .singleChoice(activity, activity.getString(R.string.settings_downloads_sort),
                CollectionsKt.listOf(new String[]{activity.getString(R.string.settings_downloads_sort_date),
                    activity.getString(R.string.settings_downloads_sort_podcast)}), byPodcast ? 1 : 0,
                new ResultHandler(valueView, 5, activity))
            .show();
        break;
      }
      case 2: {
        String title = activity.getString(R.string.settings_skip_back);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        // Skip times live in playback_prefs, reached through the application context rather than
        // the settings file; 15 seconds is shown until a value is saved.
        activity.showSecondsPicker(title, activity.getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getInt("skip_back_seconds", 15), valueView, new SkipSecondsSaver(activity, 0));
        break;
      }
      case 3: {
        String title = activity.getString(R.string.settings_skip_forward);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        activity.showSecondsPicker(title, activity.getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getInt("skip_forward_seconds", 15), valueView, new SkipSecondsSaver(activity, 1));
        break;
      }
      default: {
        List themeIds = CollectionsKt.listOf(new String[]{"ocean", "amber", "mono", "oled", "light", "dark"});
        List themeLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(themeIds, 10));
        for (Object item : themeIds) {
          themeLabels.add(activity.themeLabel((String) item));
        }
        android.content.SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String currentTheme = prefs.getString("theme_mode", null);
        if (currentTheme == null) {
          // Older installs only stored a dark/light flag
          currentTheme = prefs.contains("dark_theme") ? (prefs.getBoolean("dark_theme", false) ? "dark" : "light") : "ocean";
        }
        // indexOf returns -1 for a stored id not in the list, which falls back to the first row,
        // ocean.
        int checked = themeIds.indexOf(currentTheme);
        if (checked < 0) {
          checked = 0;
        }
        DialogBuilder.singleChoice(activity, activity.getString(R.string.settings_theme), themeLabels, checked, new SelectionHandler(themeIds, valueView, activity, 1)).show();
        break;
      }
    }
  }

}
