/*
 * Dialog callback that closes the current bottom dialog and, if the play queue holds entries, asks
 * for confirmation before clearing it. Both classId branches do the same thing. As a
 * DialogCallback, onAction passes the tapped dialog into invoke.
 */
package app.player.ui;

import android.content.Context;

import com.github.torletra.R;
import app.dialog.DialogBuilder;
import app.download.cache.HttpClientSupplier;
import app.podcast.PlayQueue;
import app.dialog.BottomDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PromptAction implements Function1, app.callback.DialogCallback {
    public final int classId;
    public final Context context;

    public PromptAction(Context context, int classId) {
        this.classId = classId;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                Context context = this.context;
                BottomDialog current = (BottomDialog) obj;
                // The argument must be a non-null BottomDialog, or the cast fails.
                Intrinsics.checkNotNullParameter(current, "current");
                // The current dialog is dismissed before the queue check, so it closes even when
                // the queue is empty.
                current.dismiss();
                // With an empty queue there is nothing to clear, so no confirmation is shown.
                if (PlayQueue.size() == 0) {
                    break;
                } else {
                    String title = context.getString(R.string.dialog_clear_queue_title);
                    String message = context.getString(R.string.dialog_clear_queue_message);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    String confirmLabel = context.getString(R.string.dialog_clear_queue_confirm);
                    Intrinsics.checkNotNullExpressionValue(confirmLabel, "getString(...)");
                    // The confirm dialog gets title, message, confirm and cancel labels, with a
                    // new HttpClientSupplier(2) as its action.
                    DialogBuilder.createConfirmDialog(context, title, message, confirmLabel, context.getString(R.string.dialog_clear_queue_cancel), new HttpClientSupplier(2)).show();
                    break;
                }
            default:
                Context ctx = this.context;
                BottomDialog currentDialog = (BottomDialog) obj;
                Intrinsics.checkNotNullParameter(currentDialog, "current");
                // Same as case 0: dismiss first, then confirm only when the queue has entries.
                currentDialog.dismiss();
                if (PlayQueue.size() == 0) {
                    break;
                } else {
                    String clearTitle = ctx.getString(R.string.dialog_clear_queue_title);
                    String clearMessage = ctx.getString(R.string.dialog_clear_queue_message);
                    Intrinsics.checkNotNullExpressionValue(clearMessage, "getString(...)");
                    String clearConfirmLabel = ctx.getString(R.string.dialog_clear_queue_confirm);
                    Intrinsics.checkNotNullExpressionValue(clearConfirmLabel, "getString(...)");
                    DialogBuilder.createConfirmDialog(ctx, clearTitle, clearMessage, clearConfirmLabel, ctx.getString(R.string.dialog_clear_queue_cancel), new HttpClientSupplier(2)).show();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
