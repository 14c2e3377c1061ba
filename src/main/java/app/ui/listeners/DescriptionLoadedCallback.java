/*
 * Handles a finished chapter request for the description sheet: it stores the loaded chapters in
 * the shared holder and runs the HTML render again, so timestamps matching chapter starts can
 * become links. It falls back to plain text when the render yields nothing.
 */
package app.ui.listeners;

import android.content.Context;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class DescriptionLoadedCallback implements Function1 {
    public final Ref.ObjectRef chaptersHolder;
    public final TextView descriptionView;
    public final Ref.ObjectRef renderHtmlHolder;
    public final String description;
    public final Context context;

    public DescriptionLoadedCallback(Ref.ObjectRef chaptersHolder, TextView descriptionView, Ref.ObjectRef renderHtmlHolder, String description, Context context) {
        this.chaptersHolder = chaptersHolder;
        this.descriptionView = descriptionView;
        this.renderHtmlHolder = renderHtmlHolder;
        this.description = description;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List list = (List) obj;
        Ref.ObjectRef chaptersHolder = this.chaptersHolder;
        Ref.ObjectRef renderHtmlHolder = this.renderHtmlHolder;
        String description = this.description;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(list, "loaded");
        // Stored even when the sheet is gone, so the holder keeps the latest list for any later
        // render.
        chaptersHolder.element = list;
        TextView descriptionView = this.descriptionView;
        // The sheet may have been closed while the chapters loaded; a detached view is left alone.
        if (descriptionView.isAttachedToWindow()) {
            Object renderHtml = renderHtmlHolder.element;
            if (renderHtml == null) {
                Intrinsics.throwUninitializedPropertyAccessException("renderHtml");
                throw null;
            }
            if (!(Boolean) ((Function0) renderHtml).invoke()) {
                DescriptionDialogs.setDescriptionText(descriptionView, description, context);
            }
        }
        return Unit.INSTANCE;
    }
}
