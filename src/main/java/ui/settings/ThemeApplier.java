/*
 * Runnable posted by SelectionHandler after the content fade; it applies a new theme either by
 * changing AppCompat's default night mode or, when darkness is unchanged, by recreating the
 * activity.
 */
package ui.settings;

import com.github.torletra.ui.settings.SettingsDetailActivity;
import androidx.appcompat.app.AppCompatDelegate;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeApplier implements Runnable {
  public final boolean newDark;
  public final boolean oldDark;
  public final SettingsDetailActivity activity;

  public ThemeApplier(boolean newDark, boolean oldDark, SettingsDetailActivity activity) {
    this.newDark = newDark;
    this.oldDark = oldDark;
    this.activity = activity;
  }

  @Override public final void run() {
    Intrinsics.checkNotNullParameter(activity, "this$0");
    // A light/dark switch goes through the night mode, otherwise the activity is recreated
    if (newDark != oldDark) {
      // The default night mode is process-wide, so it covers every AppCompat activity, not just
      // this one.
      AppCompatDelegate.setDefaultNightMode(newDark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    } else {
      activity.recreate();
    }
  }

}
