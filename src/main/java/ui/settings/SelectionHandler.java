/*
 * Function1 callback for single-choice and input dialogs, whose kind decides how the untyped data
 * and owner are cast. Kind 0 maps a chosen position to a grid column count, shows it and saves it.
 * Kind 1 maps a position to a theme id, saves it if it differs and, when the look changes, fades
 * the screen and posts a ThemeApplier. Any other kind reads a feed URL from an EditText and, when
 * it normalizes, starts loading in the SubscriptionFragment.
 */
package ui.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.BottomDialog;
import app.episodes.SubscriptionFragment;
import app.feed.PodcastUtils;
import com.github.torletra.R;
import com.github.torletra.ui.settings.SettingsDetailActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import update.CompatUtils;

import java.util.List;

public final class SelectionHandler implements Function1<Object, Object> {
  public final View view;
  public final Object data;
  public final Object owner;
  public final int kind;

  public SelectionHandler(Object data, View view, Object owner, int kind) {
    this.kind = kind;
    this.data = data;
    this.view = view;
    this.owner = owner;
  }

  @Override public final Object invoke(Object object) {
    switch (kind) {
      case 0: {
        Intrinsics.checkNotNullParameter((int[]) data, "$options");
        Intrinsics.checkNotNullParameter((SettingsDetailActivity) owner, "this$0");
        // Uses the same options array as OptionClickListener, so index 2 of {0, 3, 4, 5} saves 4.
        int option = ((int[]) data)[(int) object];
        ((TextView) view).setText(((SettingsDetailActivity) owner).gridColumnsLabel(option));
        ((SettingsDetailActivity) owner).getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("grid_columns", option).apply();
        return Unit.INSTANCE;
      }
      case 1: {
        String theme = (String) ((List<?>) data).get((int) object);
        ((TextView) view).setText(((SettingsDetailActivity) owner).themeLabel(theme));
        android.content.SharedPreferences prefs = ((SettingsDetailActivity) owner).getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The previous theme falls back exactly as in OptionClickListener, so an unset preference
        // compares equal to the row that was shown checked.
        String currentMode = prefs.getString("theme_mode", null);
        if (currentMode == null) {
          currentMode = prefs.contains("dark_theme") ? (prefs.getBoolean("dark_theme", false) ? "dark" : "light") : "ocean";
        }
        // Picking the theme already in effect writes nothing and skips the reload.
        if (!theme.equals(currentMode)) {
          ((SettingsDetailActivity) owner).getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("theme_mode", theme).apply();
          // dark and oled count as dark; light to dark flips newDark against oldDark and takes the
          // night-mode path, while two light themes with different styles only set colorChanged
          // and lead to a recreate.
          boolean newDark = theme.equals("dark") || theme.equals("oled");
          boolean oldDark = currentMode.equals("dark") || currentMode.equals("oled");
          boolean colorChanged = !Intrinsics.areEqual(SettingsDetailActivity.themeStyleFor(currentMode), SettingsDetailActivity.themeStyleFor(theme));
          if (newDark != oldDark || colorChanged) {
            int targetColor = 0;
            TypedValue typedValue = new TypedValue();
            // The color is read from the current theme before the switch. A nonzero resourceId is
            // a color reference; otherwise typedValue.data holds the color. It stays 0 when the attribute
            // is missing.
            if (((SettingsDetailActivity) owner).getTheme().resolveAttribute(R.attr.colorTopBackground, typedValue, true)) {
              targetColor = typedValue.resourceId != 0 ? CompatUtils.getColorCompat(((SettingsDetailActivity) owner), typedValue.resourceId) : typedValue.data;
            }
            // Held in a static field, so the value outlives this activity instance, which the
            // theme switch may recreate.
            CompatUtils.pendingStatusBarColor = targetColor;
            // Fade the content out before the new theme is applied
            View root = ((SettingsDetailActivity) owner).findViewById(android.R.id.content);
            if (root != null) {
              ViewPropertyAnimator animator = root.animate();
              if (animator != null && (animator = animator.alpha(0.0f)) != null && (animator = animator.setDuration(100L)) != null) {
                animator.start();
              }
            }
            // The 100 ms delay equals the fade duration, so the theme switch runs once the content
            // has faded out.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new ThemeApplier(newDark, oldDark, ((SettingsDetailActivity) owner)), 100L);
          }
        }
        return Unit.INSTANCE;
      }
      default: {
        BottomDialog dialog = (BottomDialog) object;
        Intrinsics.checkNotNullParameter((SubscriptionFragment) owner, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "current");
        String url = PodcastUtils.normalizeFeedUrl((((EditText) data).getText().toString()));
        // An unnormalizable URL reveals the error view and leaves the dialog open.
        if (url == null) {
          view.setVisibility(View.VISIBLE);
        } else {
          dialog.dismiss();
          java.util.concurrent.Executor executor = ((SubscriptionFragment) owner).executor;
          if (executor != null) {
            SubscriptionFragment fragment = (SubscriptionFragment) owner;
            android.content.Context context = fragment.requireContext().getApplicationContext();
            // Loading is flagged on the UI thread before the task is queued; nothing is queued
            // while the executor is null.
            fragment.setLoading(true);
            executor.execute(new app.work.ModeRunnable(url, context, (SubscriptionFragment) owner, 10));
          }
        }
      return Unit.INSTANCE;
      }
    }
  }

}
