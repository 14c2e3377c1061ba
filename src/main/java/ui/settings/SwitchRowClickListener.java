/*
 * Click listener for a settings row that flips its TorletraSwitch; every kind does the same
 * toggle, so a tap anywhere on the row acts like a tap on the switch.
 */
package ui.settings;

import android.view.View;

import com.github.torletra.ui.widget.TorletraSwitch;

public final class SwitchRowClickListener implements View.OnClickListener {
  public final TorletraSwitch toggle;
  public final int kind;

  public SwitchRowClickListener(TorletraSwitch toggle, int kind) {
    this.toggle = toggle;
    this.kind = kind;
  }

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0:
        toggle.toggle();
        return;
      case 1:
        toggle.toggle();
        return;
      default:
        toggle.toggle();
        return;
    }
  }

}
