package app.callback;

import app.dialog.BottomDialog;

import kotlin.jvm.functions.Function1;

/** A dialog button action: onAction gets the dialog whose button was tapped and runs invoke with it. */
public interface DialogCallback extends Function1 {
    default void onAction(BottomDialog dialog) {
        invoke(dialog);
    }
}
