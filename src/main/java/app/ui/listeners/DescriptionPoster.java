package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Posts a mode 0 UiTask to the text view, so the re-render runs on the view's UI thread after the
 * current work, even when invoke() is called from elsewhere.
 */
public final class DescriptionPoster implements Function0 {
    public final TextView descriptionView;
    public final Ref.ObjectRef renderHtmlHolder;
    public final String description;
    public final Context context;

    public DescriptionPoster(TextView descriptionView, Ref.ObjectRef renderHtmlHolder, String description, Context context) {
        this.descriptionView = descriptionView;
        this.renderHtmlHolder = renderHtmlHolder;
        this.description = description;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Ref.ObjectRef renderHtmlHolder = this.renderHtmlHolder;
        String description = this.description;
        Context context = this.context;
        View descriptionView;
        (descriptionView = this.descriptionView).post(new UiTask(descriptionView, renderHtmlHolder, description, context, 0));
        return Unit.INSTANCE;
    }
}
