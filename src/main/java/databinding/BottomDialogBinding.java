/*
 * Holds the views of the bottom dialog layout, and bind fills them from an inflated root in one
 * step. Title, scrolling message, list container and the two-button bar are all reached through
 * this object.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The views of the BottomDialog layout (dlg_bottom_dialog). */
public final class BottomDialogBinding {
    public final LinearLayout root;
    public final TextView titleText;
    public final ScrollView messageScroll;
    public final TextView messageText;
    public final FrameLayout listContainer;
    public final LinearLayout buttonBar;
    public final TextView negativeButton;
    public final TextView positiveButton;

    public BottomDialogBinding(LinearLayout root, TextView titleText, ScrollView messageScroll, TextView messageText,
            FrameLayout listContainer, LinearLayout buttonBar, TextView negativeButton, TextView positiveButton) {
        this.root = root;
        this.titleText = titleText;
        this.messageScroll = messageScroll;
        this.messageText = messageText;
        this.listContainer = listContainer;
        this.buttonBar = buttonBar;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
    }

    /**
     * The given view is cast to LinearLayout and becomes root, so a layout whose root is another
     * type fails here. Each child is then found by id under that root; an id the layout lacks
     * leaves that field null.
     */
    public static BottomDialogBinding bind(View view) {
        return new BottomDialogBinding((LinearLayout) view, (TextView) view.findViewById(com.github.torletra.R.id.dlg_title),
                (ScrollView) view.findViewById(com.github.torletra.R.id.dlg_message_scroll),
                (TextView) view.findViewById(com.github.torletra.R.id.dlg_message),
                (FrameLayout) view.findViewById(com.github.torletra.R.id.dlg_list_container),
                (LinearLayout) view.findViewById(com.github.torletra.R.id.dlg_button_bar),
                (TextView) view.findViewById(com.github.torletra.R.id.dlg_negative),
                (TextView) view.findViewById(com.github.torletra.R.id.dlg_positive));
    }
}
