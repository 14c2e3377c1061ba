/*
 * Click listener that dismisses its BottomDialog; both branches of mode do the same, so mode
 * changes nothing.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   public final int mode;
   public final BottomDialog owner;

   public DismissClickListener(BottomDialog owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            this.owner.dismiss();
            return;
         default:
            this.owner.dismiss();
            return;
      }
   }
}
