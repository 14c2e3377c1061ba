/*
 * Holds the state for building an alert dialog: its views, buttons, adapter and title, plus layout
 * resource ids read once from styled attributes in the constructor. buttonHandler, a
 * ClickDispatcher of kind 0, posts message 1 with the dialog to handler, which holds the dialog
 * only weakly. The static helpers set scroll indicators from the scroll direction and pick which
 * panel container to use, inflating ViewStubs when needed.
 */
package app.ui.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

import app.styleable.a_2;

public final class AlertDialogController {
    public final KeyEventHandler dialog;
    public final Window window;
    public final ButtonHandler handler;
    public CharSequence title;
    public AlertController$RecycleListView listView;
    public NestedScrollView scrollView;
    public ListAdapter adapter;
    public TextView titleView;
    public ImageView iconView;
    public TextView messageView;
    public Drawable icon;
    public Button neutralButton;
    public Button negativeButton;
    public Button positiveButton;
    public View customPanel;
    /**
     * -1 means no list item is checked.
     */
    public int checkedItem = -1;
    public final ClickDispatcher buttonHandler = new ClickDispatcher(0, this);
    public final Context context;
    public final int customLayoutRes;
    public final int listLayoutRes;
    public final boolean showTitle;
    public final int layoutRes;
    public final int buttonBarLayoutRes;

    public AlertDialogController(Context context, KeyEventHandler dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        ButtonHandler buttonHandler = new ButtonHandler();
        buttonHandler.dialog = new WeakReference<>(dialog);
        this.handler = buttonHandler;
        int[] iArr = a_2.e;
        int i = 2130903078;
        // Indices read below are positions in the a_2.e attribute array, resolved with i as the
        // default style attribute.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, iArr, i, 0);
        this.layoutRes = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.getResourceId(2, 0);
        this.buttonBarLayoutRes = obtainStyledAttributes.getResourceId(4, 0);
        obtainStyledAttributes.getResourceId(5, 0);
        this.customLayoutRes = obtainStyledAttributes.getResourceId(7, 0);
        this.listLayoutRes = obtainStyledAttributes.getResourceId(3, 0);
        // showTitle defaults to true when the theme omits the attribute.
        this.showTitle = obtainStyledAttributes.getBoolean(6, true);
        obtainStyledAttributes.getDimensionPixelSize(1, 0);
        // Recycled after the last read, since a TypedArray can't be used after recycle().
        obtainStyledAttributes.recycle();
        dialog.getMenu().setCallbackMode(1);
    }

    public static void updateScrollIndicators(View view, View upIndicator, View downIndicator) {
        if (upIndicator != null) {
            // -1 checks upward and 1 downward scrolling; INVISIBLE keeps each indicator's space in
            // the layout.
            upIndicator.setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (downIndicator != null) {
            downIndicator.setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static ViewGroup resolveContainer(View parentPanel, View parentFallback) {
        if (parentPanel == null) {
            // With no panel the fallback is used, inflated first if it is a ViewStub; a null
            // fallback yields null.
            return (ViewGroup) (parentFallback instanceof ViewStub ? ((ViewStub) parentFallback).inflate() : parentFallback);
        }
        // When a panel exists, the fallback is removed from its parent so that only one container
        // stays in the layout.
        if (parentFallback != null) {
            ViewParent parent = parentFallback.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(parentFallback);
            }
        }
        return (ViewGroup) (parentPanel instanceof ViewStub ? ((ViewStub) parentPanel).inflate() : parentPanel);
    }
}
