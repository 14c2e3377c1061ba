package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import util.core.Unit;
import util.function.Supplier;
import util.text.FormatState;

/**
 * Posts a mode 0 UiTask to the text view, so the re-render runs on the view's UI thread after the
 * current work, even when get() is called from elsewhere.
 */
public final class DescriptionPoster implements Supplier {
    public final TextView textView;
    public final FormatState renderHtmlHolder;
    public final String description;
    public final Context context;

    public DescriptionPoster(TextView textView, FormatState renderHtmlHolder, String str, Context context) {
        this.textView = textView;
        this.renderHtmlHolder = renderHtmlHolder;
        this.description = str;
        this.context = context;
    }

    @Override // util.function.Supplier
    public final Object get() {
        FormatState renderHtmlHolder = this.renderHtmlHolder;
        String description = this.description;
        Context context = this.context;
        View textView;
        (textView = this.textView).post(new UiTask(textView, renderHtmlHolder, description, context, 0));
        return Unit.INSTANCE;
    }
}
