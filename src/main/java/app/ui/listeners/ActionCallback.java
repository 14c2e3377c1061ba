package app.ui.listeners;

import app.dialog.BottomDialog;
import util.core.Unit;
import util.function.Supplier;
import util.function.TaskListener;
import util.internal.Intrinsics;

/**
 * Closes the dialog passed to invoke, then runs onConfirm. Both branches do the same; the default
 * branch also rejects a null onConfirm. DescriptionDialogs uses type 0.
 */
public final class ActionCallback implements TaskListener {
    public final int actionType;
    public final Supplier onConfirm;

    public ActionCallback(Supplier onConfirm, int n2) {
        this.actionType = n2;
        this.onConfirm = onConfirm;
    }

    @Override // util.function.TaskListener
    public final Object invoke(Object obj) {
        int n2 = this.actionType;
        BottomDialog bottomDialog = (BottomDialog) obj;
        switch (n2) {
            case 0: {
                Intrinsics.checkNotNullParameter(bottomDialog, "it");
                bottomDialog.dismiss();
                this.onConfirm.get();
                return Unit.INSTANCE;
            }
            default: {
                Supplier onConfirm = this.onConfirm;
                Intrinsics.checkNotNullParameter(onConfirm, "$onConfirm");
                Intrinsics.checkNotNullParameter(bottomDialog, "it");
                bottomDialog.dismiss();
                onConfirm.get();
                return Unit.INSTANCE;
            }
        }
    }
}
