package views;

import android.view.View;
import android.view.ViewGroup;

/** Runs when the status bar fade ends. Kind 9 (the only one) removes the overlay view from its parent. */
public final class EndAction implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object target;

    public EndAction(Object owner, int kind, Object target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ViewGroup) this.owner).removeView((View) this.target);
    }
}
