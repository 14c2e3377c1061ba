package app.dialog;

import android.view.View;

import w0.l_2;

public final class ItemClickListener implements View.OnClickListener {
   public final BottomDialog $owner;
   public final l_2 $onSelect;
   public final int $j;

   public ItemClickListener(BottomDialog owner, l_2 onSelect, int index) {
      this.$owner = owner;
      this.$onSelect = onSelect;
      this.$j = index;
   }

   @Override
   public final void onClick(View view) {
      BottomDialog owner = this.$owner;
      l_2 onSelect = this.$onSelect;
      // The dialog is dismissed before onSelect gets the row index, so any pending timed dismiss
      // is already cancelled when the callback runs.
      owner.dismiss();
      onSelect.c(this.$j);
   }
}
