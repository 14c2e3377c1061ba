/*
 * Passes each dispatched key event to a KeyEventHandler and returns its onKeyEvent result.
 */
package app.ui.actionbar;

import android.view.KeyEvent;

import app.image.KeyEventListener;

public final class KeyEventForwarder implements KeyEventListener {
    public final KeyEventHandler delegate;

    public KeyEventForwarder(KeyEventHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return delegate.onKeyEvent(event);
    }
}
