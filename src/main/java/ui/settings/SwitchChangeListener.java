/*
 * Saves a settings switch's checked state as a boolean in the private "settings" preferences
 * whenever the switch changes. The preference key is chosen by the kind fixed at construction.
 * Only the fullscreen branch also asks the activity to reapply its system UI.
 */
package ui.settings;

import android.content.Context;
import android.widget.CompoundButton;

import com.github.torletra.ui.settings.SettingsDetailActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * kind 0 writes "fullscreen", 1 writes "episode_description", and any other value writes
 * "episode_cover", all in the "settings" preferences.
 */
public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
  /**
   * The activity whose preferences are written, and which is refreshed after a fullscreen change.
   */
  public final SettingsDetailActivity activity;
  /**
   * Fixed per switch; each value other than 0 and 1 falls through to the cover key.
   */
  public final int kind;

  public SwitchChangeListener(SettingsDetailActivity activity, int kind) {
    this.activity = activity;
    this.kind = kind;
  }

  /**
   * Each branch first checks that activity and the button are non-null and throws if either is
   * null. It then writes value with apply() and returns, so no branch falls through to write
   * another key.
   */
  @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean value) {
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("fullscreen", value).apply();
        // apply() updates the in-memory preferences at once, so applySystemUi already sees the new
        // value.
        activity.applySystemUi();
        return;
      case 1:
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("episode_description", value).apply();
        return;
      default:
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("episode_cover", value).apply();
        return;
    }
  }

}
