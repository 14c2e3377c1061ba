package app.dialog;

import android.view.ViewGroup;
import android.view.Window;

public final class DialogRunnable implements Runnable {
   // 0 dismisses the dialog, anything else re-applies the window width
   public final int mode;
   public final BottomDialog owner;

   public DialogRunnable(BottomDialog owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.owner.dismiss();
            return;
         default:
            BottomDialog owner = this.owner;
            // A full-width dialog fills the screen, otherwise it is capped by getMaxWidth. The height
            // wraps the content.
            int width = owner.fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : owner.getMaxWidth();
            Window window = owner.dialog.getWindow();
            if (window != null) {
               window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return;
      }
   }
}
