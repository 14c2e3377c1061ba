package androidx.emoji2.text;

import com.github.torletra.R;


import app.dialog.BottomDialog;
import app.dialog.DialogBuilder;
import app.episodes.SubscriptionFragment;

/**
 * Merged runnable: fields a, b, c are cast per mode. 9 (dialog, SubscriptionFragment, list): an OPML
 * import found nothing; the progress dialog closes and the screen says whether the file could not
 * be read (null list) or held no feed.
 */
public final class ModeRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int mode;

    public ModeRunnable(Object a, Object b, Object c, int mode) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 9: {
                SubscriptionFragment fragment = (SubscriptionFragment) this.b;
                ((BottomDialog) this.a).dismiss();
                if (fragment.isAdded()) {
                    int message = this.c == null ? R.string.subs_opml_unreadable : R.string.subs_opml_empty;
                    DialogBuilder.make(fragment.requireContext(), fragment.getString(R.string.opml_import_title), fragment.getString(message), 3400L).show();
                }
                break;
            }
            default:
                break;
        }
    }
}
