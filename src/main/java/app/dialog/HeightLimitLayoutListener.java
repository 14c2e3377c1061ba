/*
 * Repeats BottomDialog's height cap after a real layout, using actual heights instead of a trial
 * measure. It waits until scroll has a positive height, then removes itself so it runs only once.
 * If it shrinks the scroll, it asks for a new layout and posts DialogRunnable mode 1 so the window
 * is sized again to wrap the smaller content.
 */
package app.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class HeightLimitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final View scroll;
   public final BottomDialog owner;

   public HeightLimitLayoutListener(View scroll, BottomDialog owner) {
      this.scroll = scroll;
      this.owner = owner;
   }

   @Override
   public final void onGlobalLayout() {
      View scroll = this.scroll;
      if (scroll.getHeight() <= 0) {
         return;
      }
      // Removed before the cap is applied, so the layout it triggers does not call this listener
      // again.
      scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      DisplayMetrics metrics = scroll.getResources().getDisplayMetrics();
      float density = metrics.density;
      int maxDialogHeight = (int) ((float) metrics.heightPixels * 0.76F);
      BottomDialog owner = this.owner;
      int chromeHeight = owner.binding.root.getHeight() - scroll.getHeight();
      if (chromeHeight < 0) {
         chromeHeight = 0;
      }

      int minHeight = (int) ((float) 96 * density);
      int capHeight = (int) ((float) metrics.heightPixels * 0.6F);
      int available = maxDialogHeight - chromeHeight;
      int limit = Math.min(capHeight, available >= minHeight ? available : minHeight);
      if (scroll.getHeight() > limit) {
         ViewGroup.LayoutParams params = scroll.getLayoutParams();
         params.height = limit;
         scroll.setLayoutParams(params);
         scroll.requestLayout();
         scroll.post(new DialogRunnable(owner, 1));
      }
   }
}
