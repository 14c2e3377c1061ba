package app.ui.listeners;

import android.content.Context;
import android.widget.TextView;

import util.core.Unit;
import util.function.Supplier;
import util.function.TaskListener;
import util.internal.Intrinsics;
import util.text.FormatState;

import java.util.List;

/**
 * Receives loaded chapters and re-renders the description so that matching timestamps become
 * links.
 */
public final class DescriptionLoadedCallback implements TaskListener {
    public final FormatState chaptersHolder;
    public final TextView textView;
    public final FormatState renderHtmlHolder;
    public final String description;
    public final Context context;

    public DescriptionLoadedCallback(FormatState chaptersHolder, TextView textView, FormatState renderHtmlHolder, String str, Context context) {
        this.chaptersHolder = chaptersHolder;
        this.textView = textView;
        this.renderHtmlHolder = renderHtmlHolder;
        this.description = str;
        this.context = context;
    }

    @Override // util.function.TaskListener
    public final Object invoke(Object obj) {
        List list = (List) obj;
        FormatState chaptersHolder = this.chaptersHolder;
        FormatState renderHtmlHolder = this.renderHtmlHolder;
        String description = this.description;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(list, "loaded");
        // Stored before the attachment check, so the list is kept even when the view is gone and
        // any later render sees it.
        chaptersHolder.value = list;
        TextView textView = this.textView;
        if (textView.isAttachedToWindow()) {
            Object renderHtml = renderHtmlHolder.value;
            if (renderHtml == null) {
                Intrinsics.throwUninitializedPropertyAccessException("renderHtml");
                throw null;
            }
            // If the render yields nothing, the plain description text is shown instead.
            if (!(Boolean) ((Supplier) renderHtml).get()) {
                DescriptionDialogs.setDescriptionText(textView, description, context);
            }
        }
        return Unit.INSTANCE;
    }
}
