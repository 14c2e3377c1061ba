/*
 * Action mode bound to an ActionBarDelegate. Title, subtitle, custom view and the title-optional
 * flag live on the delegate's contextView, and menu item events go to the ActionModeCallback. The
 * constructor builds the menu and stores this object in its e field. Only the instance held in
 * delegate.actionMode may finish or re-prepare; after a() clears callback, l and n do nothing.
 */
package app.ui.actionbar;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import app.actionmode.ActionModeCallback;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends i.a_2 implements j.k_2 {
    /**
     * Weak, so b() returns null once the view is collected or if none was set.
     */
    public WeakReference customViewRef;
    public final ActionBarDelegate delegate;
    public final Context context;
    public ActionModeCallback callback;
    public final j.m_2 menu;

    public ActionModeImpl(ActionBarDelegate delegate, Context context, ActionModeCallback callback) {
        this.delegate = delegate;
        this.context = context;
        this.callback = callback;
        j.m_2 menu = new j.m_2(context);
        menu.l = 1;
        this.menu = menu;
        this.menu.e = this;
    }

    @Override
    public final void a() {
        ActionBarDelegate delegate = this.delegate;
        // A mode that is no longer the delegate's current one is ignored.
        if (delegate.actionMode != this) {
            return;
        }
        // With deferClose set, the destroy call is not made now; the delegate keeps mode and
        // callback, and ActionModeHideRunnable mode 0 delivers it after hiding.
        if (delegate.deferClose) {
            delegate.deferredMode = this;
            delegate.deferredCallback = callback;
        } else {
            callback.onDestroyActionMode(this);
        }
        // Once cleared, l and n become no-ops for this finished mode.
        callback = null;
        delegate.showForMode(false);
        ActionBarContextView contextView = delegate.contextView;
        if (contextView.k_3 == null) {
            contextView.e();
        }
        delegate.overlayLayout.setHideOnContentScrollEnabled(delegate.hideOnContentScroll);
        delegate.actionMode = null;
    }

    @Override
    public final View b() {
        WeakReference ref = customViewRef;
        if (ref != null) {
            return (View) ref.get();
        }
        return null;
    }

    @Override
    public final j.m_2 c() {
        return menu;
    }

    @Override
    public final MenuInflater d() {
        return new i.h_2(context);
    }

    @Override
    public final CharSequence e() {
        return delegate.contextView.getSubtitle();
    }

    @Override
    public final CharSequence f() {
        return delegate.contextView.getTitle();
    }

    @Override
    public final boolean h() {
        return delegate.contextView.s;
    }

    @Override
    public final void g() {
        // Re-runs onPrepareActionMode only for the current mode.
        if (delegate.actionMode != this) {
            return;
        }
        j.m_2 menu = this.menu;
        menu.w();
        // The finally block makes menu.v() run even if onPrepareActionMode throws.
        try {
            callback.onPrepareActionMode(this, menu);
        } finally {
            menu.v();
        }
    }

    @Override
    public final void i(View view) {
        delegate.contextView.setCustomView(view);
        customViewRef = new WeakReference(view);
    }

    @Override
    public final void j(int resId) {
        // The string comes from the delegate's context, not this mode's own context.
        k(delegate.context.getResources().getString(resId));
    }

    @Override
    public final void k(CharSequence subtitle) {
        delegate.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void l(j.m_2 menu) {
        // A finished mode has no callback, so nothing is prepared again.
        if (callback == null) {
            return;
        }
        g();
        k.k_2 actionMenuPresenter = delegate.contextView.d_3;
        if (actionMenuPresenter != null) {
            actionMenuPresenter.l();
        }
    }

    @Override
    public final void m(int resId) {
        o(delegate.context.getResources().getString(resId));
    }

    @Override
    public final boolean n(j.m_2 menuBuilder, MenuItem item) {
        ActionModeCallback callback = this.callback;
        // Returns false after the mode has finished; otherwise the result comes from the
        // callback's wrapped object.
        return callback != null && ((C0.j_2) callback.wrapped).o(this, item);
    }

    @Override
    public final void o(CharSequence title) {
        delegate.contextView.setTitle(title);
    }

    @Override
    public final void p(boolean titleOptional) {
        // The flag is kept in the inherited field b as well as on the context view.
        this.b = titleOptional;
        delegate.contextView.setTitleOptional(titleOptional);
    }
}
