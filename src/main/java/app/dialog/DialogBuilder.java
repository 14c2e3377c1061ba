package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.ui.listeners.ActionCallback;
import com.github.torletra.R;
import databinding.BottomDialogBinding;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * Builds every BottomDialog of the app. The screens call it under several names; each group of
 * names below is one kind of dialog.
 */
public final class DialogBuilder {
    private DialogBuilder() {
    }

    /** Title and message (either may be null), and an optional view in the list area. */
    public static BottomDialog newDialog(Context context, String title, String message, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.dlg_bottom_dialog, null);
        dialog.setContentView(root);
        BottomDialog owner = new BottomDialog(dialog, BottomDialogBinding.bind(root));
        owner.setTitle(title);
        owner.setMessage(message);
        if (content != null) {
            owner.binding.listContainer.addView(content);
            owner.binding.listContainer.setVisibility(View.VISIBLE);
        }
        return owner;
    }

    // A notice that closes itself after timeout milliseconds.
    public static BottomDialog make(Context context, String title, String message, long timeout) {
        BottomDialog owner = newDialog(context, title, message, null);
        owner.timeout = timeout;
        return owner;
    }

    public static BottomDialog toast(Context context, String title, String message, long timeout) {
        return make(context, title, message, timeout);
    }

    public static BottomDialog buildNotice(Context context, String title, String message, long timeout) {
        return make(context, title, message, timeout);
    }

    public static BottomDialog createMessageDialog(Context context, String title, String message, long timeout) {
        return make(context, title, message, timeout);
    }

    // A question: the confirm button closes the dialog and runs onConfirm, cancel only closes it.
    public static BottomDialog create(Context context, String title, String message, String confirmText, String cancelText, Function0 onConfirm) {
        BottomDialog owner = newDialog(context, title, message, null);
        BottomDialog.setActionButtons(owner, confirmText, cancelText, new ActionCallback(onConfirm, 0));
        return owner;
    }

    public static BottomDialog confirm(Context context, String title, String message, String confirmText, String cancelText, Function0 onConfirm) {
        return create(context, title, message, confirmText, cancelText, onConfirm);
    }

    public static BottomDialog createConfirm(Context context, String title, String message, String confirmText, String cancelText, Function0 onConfirm) {
        return create(context, title, message, confirmText, cancelText, onConfirm);
    }

    public static BottomDialog createConfirmDialog(Context context, String title, String message, String confirmText, String cancelText, Function0 onConfirm) {
        return create(context, title, message, confirmText, cancelText, onConfirm);
    }

    /**
     * A view with buttons: onPositive gets the dialog (a null one only closes it). defaults is the
     * callers' Kotlin default-argument mask; every argument it marks is passed as null here.
     */
    public static BottomDialog create(Context context, String title, View view, String positiveText, String negativeText, Function1 onPositive, int defaults) {
        BottomDialog owner = newDialog(context, title, null, view);
        BottomDialog.setActionButtons(owner, positiveText, negativeText, onPositive);
        return owner;
    }

    public static BottomDialog createCustom(Context context, String title, View view, String positiveText, String negativeText, Function1 onPositive, int defaults) {
        return create(context, title, view, positiveText, negativeText, onPositive, defaults);
    }

    public static BottomDialog build(Context context, String title, View view, String positiveText, String negativeText, Function1 onPositive, int defaults) {
        return create(context, title, view, positiveText, negativeText, onPositive, defaults);
    }

    public static BottomDialog buildConfirmDialog(Context context, String title, View view, String positiveText, String negativeText, Function1 onPositive, int defaults) {
        return create(context, title, view, positiveText, negativeText, onPositive, defaults);
    }

    public static BottomDialog createCustomDialog(Context context, String title, View view, String positiveText, String negativeText, Function1 onPositive, int defaults) {
        return create(context, title, view, positiveText, negativeText, onPositive, defaults);
    }

    // A view without buttons (the player's context menu).
    public static BottomDialog create(Context context, String title, View view) {
        return newDialog(context, title, null, view);
    }

    // A progress notice the caller fills and closes; cancelable says whether back closes it.
    public static BottomDialog createProgress(Context context, boolean cancelable) {
        BottomDialog owner = newDialog(context, null, null, null);
        owner.dialog.setCancelable(cancelable);
        return owner;
    }

    public static BottomDialog createProgressDialog(Context context, boolean cancelable) {
        return createProgress(context, cancelable);
    }

    // A menu: labels with icons (0 = none); a tap closes the dialog and passes the row index.
    public static BottomDialog showChoices(Context context, String title, List labels, List icons, Function1 onSelect) {
        BottomDialog owner = newDialog(context, title, null, null);
        owner.showItems(labels, -1, false, icons, onSelect);
        return owner;
    }

    public static BottomDialog createList(Context context, String title, List labels, List icons, Function1 onSelect) {
        return showChoices(context, title, labels, icons, onSelect);
    }

    public static BottomDialog createOptionsDialog(Context context, String title, List labels, List icons, Function1 onSelect) {
        return showChoices(context, title, labels, icons, onSelect);
    }

    // A single choice: the row at checked is marked.
    public static BottomDialog singleChoice(Context context, String title, List labels, int checked, Function1 onSelect) {
        BottomDialog owner = newDialog(context, title, null, null);
        owner.showItems(labels, checked, true, CollectionsKt.emptyList(), onSelect);
        return owner;
    }
}
