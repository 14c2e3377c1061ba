/*
 * Callback that stores a picked number of seconds in playback_prefs through the application
 * context; direction 0 writes skip_back_seconds and any other direction writes
 * skip_forward_seconds.
 */
package ui.settings;

import android.content.Context;

import com.github.torletra.ui.settings.SettingsDetailActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SkipSecondsSaver implements Function1<Object, Object> {
  public final SettingsDetailActivity activity;
  public final int direction;

  public SkipSecondsSaver(SettingsDetailActivity activity, int direction) {
    this.activity = activity;
    this.direction = direction;
  }

  @Override public final Object invoke(Object object) {
    int seconds = (int) object;
    switch (direction) {
      case 0:
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // apply updates memory at once and writes to disk asynchronously, so the call returns
        // without waiting and reports no write failure.
        activity.getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).edit().putInt("skip_back_seconds", seconds).apply();
        return Unit.INSTANCE;
      default:
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).edit().putInt("skip_forward_seconds", seconds).apply();
        return Unit.INSTANCE;
    }
  }

}
