/*
 * A Kotlin Function1 used as a dialog button callback: given the BottomDialog that was tapped, it
 * dismisses that dialog, then runs onConfirm and returns Unit.
 */
package app.ui.listeners;

import app.dialog.BottomDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActionCallback implements Function1 {
    public final int actionType;
    public final Function0 onConfirm;

    public ActionCallback(Function0 onConfirm, int actionType) {
        this.actionType = actionType;
        this.onConfirm = onConfirm;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int actionType = this.actionType;
        BottomDialog bottomDialog = (BottomDialog) obj;
        // Each actionType keeps the same order, dismiss first and then onConfirm, so the action
        // runs after the sheet has closed; DescriptionDialogs passes 0.
        switch (actionType) {
            case 0: {
                Intrinsics.checkNotNullParameter(bottomDialog, "it");
                bottomDialog.dismiss();
                this.onConfirm.invoke();
                return Unit.INSTANCE;
            }
            default: {
                Function0 onConfirm = this.onConfirm;
                Intrinsics.checkNotNullParameter(onConfirm, "$onConfirm");
                Intrinsics.checkNotNullParameter(bottomDialog, "it");
                bottomDialog.dismiss();
                onConfirm.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
