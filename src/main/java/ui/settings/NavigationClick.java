/*
 * Click listener for the about screen's rows: kind 0 opens SettingsDetailActivity on the
 * APPEARANCE category, kind 1 on PLAYBACK, and any other kind opens HelpActivity.
 */
package ui.settings;

import android.view.View;

import com.github.torletra.ui.settings.SettingsDetailActivity;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationClick implements View.OnClickListener {
  public final AboutFragment fragment;
  public final int kind;

  public NavigationClick(AboutFragment fragment, int kind) {
    this.fragment = fragment;
    this.kind = kind;
  }

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The category travels as the string extra settings_category, and requireContext throws if
        // the fragment is no longer attached when the click arrives.
        fragment.startActivity(new android.content.Intent(fragment.requireContext(), SettingsDetailActivity.class).putExtra("settings_category", "APPEARANCE"));
        return;
      case 1:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.startActivity(new android.content.Intent(fragment.requireContext(), SettingsDetailActivity.class).putExtra("settings_category", "PLAYBACK"));
        return;
      default:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.startActivity(new android.content.Intent(fragment.requireContext(), com.github.torletra.ui.help.HelpActivity.class));
        return;
    }
  }

}
