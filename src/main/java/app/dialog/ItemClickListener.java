/*
 * Row click listener: dismisses the dialog first, then calls onSelect with this row's index, boxed
 * as an Integer.
 */
package app.dialog;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ItemClickListener implements View.OnClickListener {
   public final BottomDialog owner;
   public final Function1 onSelect;
   public final int index;

   public ItemClickListener(BottomDialog owner, Function1 onSelect, int index) {
      this.owner = owner;
      this.onSelect = onSelect;
      this.index = index;
   }

   @Override
   public final void onClick(View view) {
      BottomDialog owner = this.owner;
      Function1 onSelect = this.onSelect;
      owner.dismiss();
      onSelect.invoke(this.index);
   }
}
