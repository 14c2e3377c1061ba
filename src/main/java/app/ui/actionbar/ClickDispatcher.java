/*
 * Click listener whose action is picked by kind: 0 posts message 1 with the dialog to an
 * AlertDialogController's handler, 1 calls a() on an i.a_2 target, and any other kind collapses
 * the toolbar's expanded action view if there is one.
 */
package app.ui.actionbar;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import k.a1;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                AlertDialogController controller = (AlertDialogController) target;
                Button button = controller.positiveButton;
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                return;
            }
            case 1: {
                ((i.a_2) target).a();
                return;
            }
            default: {
                Toolbar toolbar = (Toolbar) target;
                a1 presenter = toolbar.L;
                // A missing presenter or item both make the click do nothing.
                j.o_2 item = presenter == null ? null : presenter.b;
                if (item != null) {
                    item.collapseActionView();
                    return;
                }
                return;
            }
        }
    }
}
