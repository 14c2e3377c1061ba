/*
 * Click listener that closes a bottom dialog and then runs a stored action. Both classId branches
 * dismiss the dialog and then invoke the action, so the id does not change the behaviour.
 */
package app.player.ui;

import android.view.View;

import com.github.torletra.ui.player.PlayerActivity;
import app.dialog.BottomDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DismissAndRunListener implements View.OnClickListener {
    public final int classId;
    public final BottomDialog dialog;
    public final Function0 action;

    public DismissAndRunListener(BottomDialog bottomDialog, Function0 supplier, int classId) {
        this.classId = classId;
        this.dialog = bottomDialog;
        this.action = supplier;
    }

    @Override
    public final void onClick(View view) {
        Function0 supplier = this.action;
        BottomDialog bottomDialog = this.dialog;
        switch (this.classId) {
            case 0:
                int marker = PlayerActivity.initMarker;
                Intrinsics.checkNotNullParameter(bottomDialog, "$dialog");
                Intrinsics.checkNotNullParameter(supplier, "$action");
                // Dismissing first means the action runs after the dialog is closed. An action
                // that opens another dialog therefore does not stack it over this one.
                bottomDialog.dismiss();
                supplier.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(bottomDialog, "$dialog");
                Intrinsics.checkNotNullParameter(supplier, "$action");
                bottomDialog.dismiss();
                supplier.invoke();
                return;
        }
    }
}
