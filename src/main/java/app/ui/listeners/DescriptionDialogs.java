/*
 * Builds and shows a bottom sheet with an episode's title, subtitle, details and description, with
 * at most one action button besides close. The description is first rendered as HTML by a
 * DescriptionRenderer, and when that yields nothing, setDescriptionText shows the plain text
 * instead. The renderer, image getter, chapter list and dialog are shared through Ref holders
 * because each is created after some of the objects that read it. A chapter request later replaces
 * the chapter list and renders again.
 */
package app.ui.listeners;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.torletra.R;

import app.chapters.ChapterLoader;
import app.dialog.BottomDialog;
import app.dialog.DialogBuilder;
import app.podcast.Episode;
import update.CompatUtils;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.List;

public final class DescriptionDialogs {
    /** The bits of mask select the default for an optional argument. */
    public static void showDescriptionDialog(Context context, String title, String subtitle, String details, String descriptionText,
            String descriptionHtml, String actionLabel, Function0 onAction, Episode episode, int mask) {
        // Each mask bit swaps one argument for its default: 0x20 gives empty HTML, 0x40 no label,
        // 0x80 no action, 0x200 no episode; mask 0x60 drops both the HTML and the label.
        String html;
        if ((mask & 0x20) != 0) {
            html = "";
        } else {
            html = descriptionHtml;
        }
        String label;
        if ((mask & 0x40) != 0) {
            label = null;
        } else {
            label = actionLabel;
        }
        Function0 action;
        if ((mask & 0x80) != 0) {
            action = null;
        } else {
            action = onAction;
        }
        // Bit 0x100 picks ic_download as the title icon; without it ic_download_arrow is used.
        int titleIcon = (mask & 0x100) != 0 ? R.drawable.ic_download : R.drawable.ic_download_arrow;
        Episode chapterEpisode;
        if ((mask & 0x200) != 0) {
            chapterEpisode = null;
        } else {
            chapterEpisode = episode;
        }
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(html, "descriptionHtml");
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_description_sheet, null);
        ((TextView) view.findViewById(R.id.dlg_desc_title)).setText(title);
        ((TextView) view.findViewById(R.id.dlg_desc_subtitle)).setText(subtitle);
        TextView detailsView = (TextView) view.findViewById(R.id.dlg_desc_details);
        detailsView.setText(details);
        detailsView.setVisibility(StringsKt.isBlank(details) ? View.GONE : View.VISIBLE);
        TextView descriptionView = (TextView) view.findViewById(R.id.dlg_desc_body);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.dlg_desc_scroll);
        // Filled only after the dialog is built, so renders that run before then see null.
        Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
        Ref.ObjectRef chaptersHolder = new Ref.ObjectRef();
        List cachedChapters;
        if (chapterEpisode != null) {
            cachedChapters = ChapterLoader.getCachedChapters(chapterEpisode);
        } else {
            cachedChapters = null;
        }
        // Starts from the cached chapters, or from an empty list when there is no episode or no
        // cache entry, so the renderer can always treat it as a collection.
        chaptersHolder.element = cachedChapters == null ? EmptyList.INSTANCE : cachedChapters;
        Ref.ObjectRef imageGetterHolder = new Ref.ObjectRef();
        Ref.ObjectRef renderHtmlHolder = new Ref.ObjectRef();
        // The renderer reads imageGetterHolder only when invoked, so the getter must be stored
        // before the first render below.
        renderHtmlHolder.element = new DescriptionRenderer(context, html, descriptionView, imageGetterHolder, chaptersHolder, dialogHolder, scrollView, chapterEpisode);
        // Images are scaled to the width available inside the dialog
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // At density 2 on a 1080-pixel-wide screen this is min(1080 - 48, 880) - 96 = 784 pixels;
        // the next line clamps it to at least 1.
        int available = Math.min(displayMetrics.widthPixels - (int) (24 * density), (int) (440 * density))
                - (int) (48 * density);
        int maxWidth = available < 1 ? 1 : available;
        DescriptionPoster poster = new DescriptionPoster(descriptionView, renderHtmlHolder, descriptionText, context);
        imageGetterHolder.element = new HtmlImageGetter(context, maxWidth, poster);
        Object renderHtml = renderHtmlHolder.element;
        if (renderHtml == null) {
            Intrinsics.throwUninitializedPropertyAccessException("renderHtml");
            throw null;
        }
        // The first render runs with the cached chapters while dialogHolder is still empty, so it
        // leaves the scroll height alone.
        if (!(Boolean) ((Function0) renderHtml).invoke()) {
            setDescriptionText(descriptionView, descriptionText, context);
        }
        // Chapters are requested only for an episode with a non-blank audio URL.
        if (chapterEpisode != null && !StringsKt.isBlank(chapterEpisode.audioUrl)) {
            ChapterLoader.requestChapters(context, chapterEpisode, new DescriptionLoadedCallback(chaptersHolder, descriptionView, renderHtmlHolder, descriptionText, context));
        }
        // An action needs both a callback and a non-empty label; otherwise the sheet gets only the
        // close button.
        if (action == null || label == null || label.length() == 0) {
            action = null;
        }
        String closeLabel = context.getString(R.string.dlg_close);
        Intrinsics.checkNotNullExpressionValue(closeLabel, "getString(...)");
        BottomDialog dialog;
        if (action != null) {
            dialog = DialogBuilder.buildConfirmDialog(context, null, view, label, closeLabel, new ActionCallback(action, 0), 32);
            dialog.setTitleIcon(titleIcon);
        } else {
            dialog = DialogBuilder.buildConfirmDialog(context, null, view, closeLabel, null, null, 112);
        }
        // Stored so that later renders after image or chapter loads can limit the scroll height
        // again; the direct call below covers the first render.
        dialogHolder.element = dialog;
        Intrinsics.checkNotNull(scrollView);
        dialog.limitScrollHeight(scrollView);
        dialog.show();
    }

    /**
     * Clearing the movement method first means no link handling is left over from an earlier HTML
     * render.
     */
    public static final void setDescriptionText(TextView textView, String text, Context context) {
        textView.setMovementMethod(null);
        if (StringsKt.isBlank(text)) {
            textView.setText(context.getString(R.string.dlg_description_empty));
            TypedValue typedValue = new TypedValue();
            int color;
            // The colour falls back to 0, fully transparent, when the theme lacks themeSecondary;
            // a resource reference is resolved through CompatUtils, otherwise the raw data value
            // is the colour.
            if (!context.getTheme().resolveAttribute(R.attr.themeSecondary, typedValue, true)) {
                color = 0;
            } else {
                int resourceId = typedValue.resourceId;
                color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : typedValue.data;
            }
            textView.setTextColor(color);
        } else {
            textView.setText(text);
        }
    }
}
