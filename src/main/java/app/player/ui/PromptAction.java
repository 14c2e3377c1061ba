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

/**
 * Runs when a bottom dialog option is picked. It closes the dialog that was passed in, then asks
 * for confirmation before the play queue is cleared. Both classId branches do the same thing.
 */
public final class PromptAction implements Function1, app.callback.DialogCallback {
    public final int classId;
    public final Context context;

    public PromptAction(Context context, int i) {
        this.classId = i;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                Context context = this.context;
                BottomDialog bottomDialog = (BottomDialog) obj;
                // The argument must be a non-null BottomDialog, or the cast fails.
                Intrinsics.checkNotNullParameter(bottomDialog, "current");
                // The dialog is closed even when the queue is empty, so in that case nothing else
                // appears.
                bottomDialog.dismiss();
                // An empty queue has nothing to clear, so no confirmation is shown.
                if (PlayQueue.size() == 0) {
                    break;
                } else {
                    String string = context.getString(R.string.dialog_clear_queue_title);
                    String string2 = context.getString(R.string.dialog_clear_queue_message);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    String string3 = context.getString(R.string.dialog_clear_queue_confirm);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    // What happens on confirm is left to HttpClientSupplier(2). Only the message
                    // and confirm label are null-checked.
                    DialogBuilder.createConfirmDialog(context, string, string2, string3, context.getString(R.string.dialog_clear_queue_cancel), new HttpClientSupplier(2)).show();
                    break;
                }
            // These are the same steps as case 0.
            default:
                Context context2 = this.context;
                BottomDialog bottomDialog2 = (BottomDialog) obj;
                Intrinsics.checkNotNullParameter(bottomDialog2, "current");
                bottomDialog2.dismiss();
                if (PlayQueue.size() == 0) {
                    break;
                } else {
                    String string4 = context2.getString(R.string.dialog_clear_queue_title);
                    String string5 = context2.getString(R.string.dialog_clear_queue_message);
                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                    String string6 = context2.getString(R.string.dialog_clear_queue_confirm);
                    Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                    DialogBuilder.createConfirmDialog(context2, string4, string5, string6, context2.getString(R.string.dialog_clear_queue_cancel), new HttpClientSupplier(2)).show();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
