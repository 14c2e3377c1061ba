/*
 * Turns show-notes HTML into a styled SpannableStringBuilder in a fixed series of passes. The
 * passes strip script and style blocks, parse the HTML, then rewrite relative-size, bullet, link
 * and image spans in place. Before each span is removed, its start, end and flags are read, so the
 * replacement covers the same range with the same flags. Bullets become BulletIndentSpan in the
 * link color, web links become LinkSpan, and images get newlines around them.
 */
package app.content;

import java.util.List;
import java.util.Iterator;

import app.episodes.SortingComparator;

import androidx.core.text.HtmlCompat;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * show notes 的 HTML 渲染：去掉 script / style 块，限制字号，替换项目符号与链接，并让图片独占一行。
 */
public abstract class HtmlRenderer {

    // 内联的 script / style 块会被当成正文渲染，先剔除
    public static final Regex SCRIPT_STYLE_PATTERN = new Regex("(?is)<(script|style)[^>]*>.*?</\\1>");

    public static android.text.SpannableStringBuilder toSpanned(android.content.Context context, String html, int linkColor, android.text.Html.ImageGetter getter) {
        // The backreference makes each block end at its matching close tag, and (?is) lets a block
        // span lines and match tags in any case.
        String stripped = SCRIPT_STYLE_PATTERN.replace(html, "");
        String input = StringsKt.trim((CharSequence) stripped).toString();
        // Blank or whitespace-only input returns an empty builder without parsing.
        if (input.length() == 0) return new android.text.SpannableStringBuilder();

        // Below API 24 the platform fromHtml without mode flags is used; both paths pass the image
        // getter and no tag handler.
        android.text.Spanned spanned = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? HtmlCompat.fromHtml(input, HtmlCompat.FROM_HTML_MODE_LEGACY, getter, null) : android.text.Html.fromHtml(input, getter, null);
        android.text.SpannableStringBuilder spannable = new android.text.SpannableStringBuilder(spanned);

        // 超过 1.3 倍的字号统一压到 1.3 倍，原本 1.5 倍及以上的再加粗
        Iterator sizeSpans = ArrayIteratorKt.iterator(spannable.getSpans(0, spannable.length(), android.text.style.RelativeSizeSpan.class));
        while (sizeSpans.hasNext()) {
            android.text.style.RelativeSizeSpan span = (android.text.style.RelativeSizeSpan) sizeSpans.next();
            float size = span.getSizeChange();
            // A 1.2x span is kept, a 1.4x span becomes 1.3x, and a 2.0x span becomes 1.3x plus
            // bold.
            if (size <= 1.3f) continue;
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new android.text.style.RelativeSizeSpan(1.3f), start, end, flags);
            if (size >= 1.5f) {
                spannable.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, end, flags);
            }
        }

        float density = context.getResources().getDisplayMetrics().density;
        float radius = 2.5f * density;  // 符号半径
        float gap = 4.0f * density;     // 符号与文字的间距
        // At density 2.0 this gives radius 5 px, gap 8 px and margin 40 px.
        int margin = (int) (20.0f * density); // 段首文字的左缩进
        Iterator bulletSpans = ArrayIteratorKt.iterator(spannable.getSpans(0, spannable.length(), android.text.style.BulletSpan.class));
        while (bulletSpans.hasNext()) {
            android.text.style.BulletSpan span = (android.text.style.BulletSpan) bulletSpans.next();
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            // Keeps the larger of the parsed bullet's own margin and the 20 dp minimum.
            int leadingMargin = Math.max(span.getLeadingMargin(true), margin);
            spannable.removeSpan(span);
            spannable.setSpan(new BulletIndentSpan(leadingMargin, radius, gap, linkColor), start, end, flags);
        }

        // 链接地址去首尾空白；只有 http / https 链接换成 LinkSpan，其余链接去掉点击
        Iterator urlSpans = ArrayIteratorKt.iterator(spannable.getSpans(0, spannable.length(), android.text.style.URLSpan.class));
        while (urlSpans.hasNext()) {
            android.text.style.URLSpan span = (android.text.style.URLSpan) urlSpans.next();
            String url = StringsKt.trim((CharSequence) span.getURL()).toString();
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            if (StringsKt.startsWith(url, "http://", true) || StringsKt.startsWith(url, "https://", true)) {
                spannable.setSpan(new LinkSpan(url), start, end, flags);
            }
        }

        // 图片前后补换行，使其独占一行
        android.text.style.ImageSpan[] images = spannable.getSpans(0, spannable.length(), android.text.style.ImageSpan.class);
        Intrinsics.checkNotNull(images);
        // Each newline insert shifts later offsets, so start and end are read fresh for every span
        // instead of being collected up front.
        for (android.text.style.ImageSpan span : (List<android.text.style.ImageSpan>) ArraysKt.sortedWith(images, new SortingComparator(2, spannable))) {
            int start = spannable.getSpanStart(span);
            // A negative start means the span is not attached to this builder, so it is skipped.
            if (start < 0) continue;
            // An image at offset 0, or one already preceded by a newline, gets nothing inserted
            // before it.
            if (start > 0 && spannable.charAt(start - 1) != '\n') {
                spannable.insert(start, "\n");
            }
            // End is read after the possible insert before the image, because that insert moved
            // the span by one.
            int end = spannable.getSpanEnd(span);
            if (end < spannable.length()) {
                if (spannable.charAt(end) != '\n') {
                    spannable.insert(end, "\n");
                }
            } else {
                // An image that ends the text gets a trailing newline appended.
                spannable.append('\n');
            }
        }

        return spannable;
    }
}
