/*
 * TextWatcher that sets a given view to GONE after each change to the watched text; the kind
 * passed in is stored and switched on.
 */
package app.episodes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class HidingTextWatcher implements TextWatcher {
    public final int kind;
    public final View view;

    public HidingTextWatcher(final View view, final int kind) {
        this.kind = kind;
        this.view = view;
    }

    // Hides the view as soon as the text is edited
    public void afterTextChanged(final Editable editable) {
        switch (this.kind) {
            case 0: {
                this.view.setVisibility(View.GONE);
                return;
            }
            default: {
                this.view.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Left empty: only the completed change matters, and repeating GONE on later edits leaves the
     * view as it is.
     */
    public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
    }

    public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
    }
}
