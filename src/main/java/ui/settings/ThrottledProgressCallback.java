/*
 * Progress callback that receives downloaded and total byte counts and throttles them into
 * ProgressTextUpdater posts on the about screen's main-thread handler.
 */
package ui.settings;

import android.os.SystemClock;

import app.dialog.BottomDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ThrottledProgressCallback implements Function2<Object, Number, Object> {
  public final Ref.LongRef lastUpdate;
  public final AboutFragment fragment;
  public final BottomDialog dialog;

  public ThrottledProgressCallback(Ref.LongRef lastUpdate, AboutFragment fragment, BottomDialog dialog) {
    this.lastUpdate = lastUpdate;
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override public final Object invoke(Object object, Number number) {
    long total = (Long) number;
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    BottomDialog dialog = this.dialog;
    long now = SystemClock.uptimeMillis();
    // Update the progress text at most every 200 ms
    if (now - lastUpdate.element >= 200L) {
      lastUpdate.element = now;
      fragment.handler.post(new ProgressTextUpdater(dialog, fragment, (long) object, total));
    }
    return Unit.INSTANCE;
  }

}
