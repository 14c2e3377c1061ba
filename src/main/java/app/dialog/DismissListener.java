/*
 * Runs whenever the dialog is dismissed by any route. It removes the pending timed dismissal from
 * the handler and clears the field so a later show starts fresh.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
   public final BottomDialog owner;

   public DismissListener(BottomDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      BottomDialog owner = this.owner;
      DialogRunnable pending = owner.pendingDismiss;
      if (pending != null) {
         owner.handler.removeCallbacks(pending);
      }

      owner.pendingDismiss = null;
   }
}
