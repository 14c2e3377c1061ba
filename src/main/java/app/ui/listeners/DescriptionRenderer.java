/*
 * Converts the description HTML into styled text through HtmlRenderer and turns timestamps in that
 * text into clickable links when they match a chapter start. Each call rebuilds the text from
 * scratch and returns a Boolean; false tells the caller to show the plain description through
 * DescriptionDialogs.setDescriptionText. Each matching timestamp gets an EpisodeLinkSpan in the
 * theme's accent colour, wired to a ResultHandler built from the episode.
 */
package app.ui.listeners;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.torletra.R;

import app.chapters.ChapterParser;
import app.chapters.TimestampHit;
import app.content.EpisodeLinkSpan;
import app.content.HtmlRenderer;
import app.dialog.BottomDialog;
import app.feed.PodcastUtils;
import app.podcast.Chapter;
import app.podcast.Episode;
import app.playback.ResultHandler;
import update.CompatUtils;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import util.sequence.ListSequence;
import util.sequence.MatchIterator;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Renders the description into descriptionView and links timestamps to chapters. It runs again whenever
 * images or chapters arrive, so it rereads chaptersHolder and dialogHolder on every call instead
 * of keeping them.
 */
public final class DescriptionRenderer implements Function0 {
    public final Context context;
    public final String description;
    public final TextView descriptionView;
    /**
     * The getter is created after this renderer; a render before it is stored throws, and the
     * catch below turns that into false.
     */
    public final Ref.ObjectRef imageGetterHolder;
    public final Ref.ObjectRef chaptersHolder;
    /**
     * Empty until the dialog is built; while empty, the scroll height is not adjusted.
     */
    public final Ref.ObjectRef dialogHolder;
    public final ScrollView scrollView;
    public final Episode episode;

    public DescriptionRenderer(Context context, String description, TextView descriptionView, Ref.ObjectRef imageGetterHolder, Ref.ObjectRef chaptersHolder, Ref.ObjectRef dialogHolder, ScrollView scrollView, Episode episode) {
        this.context = context;
        this.description = description;
        this.descriptionView = descriptionView;
        this.imageGetterHolder = imageGetterHolder;
        this.chaptersHolder = chaptersHolder;
        this.dialogHolder = dialogHolder;
        this.scrollView = scrollView;
        this.episode = episode;
    }

    /** Renders the HTML description; returns false when there is nothing to show. */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Stays true unless the HTML yields null or only blank text.
        boolean rendered = true;
        TextView descriptionView = this.descriptionView;
        Context context = this.context;
        String description = this.description;
        Ref.ObjectRef imageGetterHolder = this.imageGetterHolder;
        Ref.ObjectRef chaptersHolder = this.chaptersHolder;
        Ref.ObjectRef dialogHolder = this.dialogHolder;
        SpannableStringBuilder builder = null;
        // Any exception while rendering leaves builder null, including one from an unset image
        // getter. invoke() then returns false and the caller shows plain text.
        try {
            int currentTextColor = descriptionView.getCurrentTextColor();
            Object imageGetter = imageGetterHolder.element;
            if (imageGetter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("imageGetter");
                throw null;
            }
            builder = HtmlRenderer.toSpanned(context, description, currentTextColor, (HtmlImageGetter) imageGetter);
        } catch (Exception ignored) {}
        // Zero when the theme has no themeAccent; the value is given to every chapter link span.
        int linkColor = 0;
        if (builder != null && !StringsKt.isBlank(builder)) {
            TypedValue typedValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.themeAccent, typedValue, true)) {
                int resourceId = typedValue.resourceId;
                linkColor = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : typedValue.data;
            }
            // Without chapters the rendered text is shown with no timestamp links.
            if (!((Collection) chaptersHolder.element).isEmpty()) {
                List chapters = (List) chaptersHolder.element;
                ResultHandler onChapterClick = new ResultHandler(this.episode, 1, context);
                Intrinsics.checkNotNullParameter(chapters, "chapters");
                if (!chapters.isEmpty()) {
                    String text = builder.toString();
                    if (text == null) {
                        text = "";
                    }
                    // Find timestamps in the text that are not already part of a link
                    List hits;
                    if (StringsKt.isBlank(text)) {
                        hits = EmptyList.INSTANCE;
                    } else {
                        ArrayList found = new ArrayList<>();
                        // getRange is inclusive, so a match covering indices 10 to 14 gives start
                        // 10 and end 15, the exclusive end that setSpan expects.
                        ListSequence matches = new ListSequence(ChapterParser.timestampPattern.findAll(text, 0));
                        MatchIterator iterator = new MatchIterator(matches);
                        while (iterator.hasNext()) {
                            MatchResult match = (MatchResult) iterator.next();
                            int start = match.getRange().getFirst();
                            int end = match.getRange().getLast() + 1;
                            // Timestamps already inside a link keep that link; ones parseChapterDuration
                            // rejects are dropped.
                            if (!ChapterParser.isUrl(text, start, end)) {
                                String group = match.getValue();
                                Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                                Long startMs = PodcastUtils.parseChapterDuration(group);
                                if (startMs != null) {
                                    long ms = startMs;
                                    found.add(new TimestampHit(start, end, ms));
                                }
                            }
                        }
                        hits = found;
                    }
                    if (!hits.isEmpty()) {
                        // Only timestamps that start a known chapter become clickable
                        HashSet chapterStarts = new HashSet<>();
                        Iterator chapterIterator = chapters.iterator();
                        while (chapterIterator.hasNext()) {
                            chapterStarts.add(((Chapter) chapterIterator.next()).startMs);
                        }
                        for (TimestampHit hit : (List<TimestampHit>) hits) {
                            // The milliseconds must match exactly. With chapters at 0 and 754000, a hit of
                            // 754000 is linked and one of 755000 stays plain text.
                            if (chapterStarts.contains(hit.startMs)) {
                                // Exclusive-exclusive spans do not grow when text is inserted at
                                // their edges.
                                builder.setSpan(new EpisodeLinkSpan(hit.startMs, linkColor, onChapterClick), hit.start, hit.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            // Replaces whatever an earlier render put in the view, so repeated calls do not stack
            // spans.
            descriptionView.setText(builder);
            // Without LinkMovementMethod the link spans would not receive taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // Null on the first render; later renders after images or chapters arrive can change
            // the text height, so the scroll limit is applied again.
            BottomDialog dialog = (BottomDialog) dialogHolder.element;
            if (dialog != null) {
                ScrollView scrollView = this.scrollView;
                Intrinsics.checkNotNull(scrollView);
                dialog.limitScrollHeight(scrollView);
            }
        } else {
            rendered = false;
        }
        return rendered;
    }
}
