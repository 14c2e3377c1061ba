/*
 * Draws a filled dot in the leading margin of a paragraph's first line and reserves a fixed indent
 * for every line. The Paint's style and color are saved before drawing and restored afterwards, so
 * text drawn later with the same Paint keeps its own look.
 */
package app.content;

import kotlin.jvm.internal.Intrinsics;

/**
 * 无序列表的项目符号缩进
 *
 * 段落首行在缩进区内按给定半径、间距和颜色画一个圆点。
 */
public final class BulletIndentSpan implements android.text.style.LeadingMarginSpan {

    public final int margin;       // 段首文字的左缩进 px
    public final float bulletRadius;
    public final float gap;        // 符号与文字的间距 px
    public final int color;

    public BulletIndentSpan(int margin, float bulletRadius, float gap, int color) {
        this.margin = margin;
        this.bulletRadius = bulletRadius;
        this.gap = gap;
        this.color = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same margin is returned for first and later lines, so wrapped lines stay aligned
        // under the first line's text rather than under the dot.
        return margin;
    }

    @Override
    public void drawLeadingMargin(android.graphics.Canvas canvas, android.graphics.Paint paint, int x, int dir,
            int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first,
            android.text.Layout layout) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(text, "text");
        // Only the first line of the paragraph gets a dot; continuation lines just keep the
        // indent.
        if (!first) return;

        android.graphics.Paint.Style savedStyle = paint.getStyle();
        int savedColor = paint.getColor();
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(this.color);
        // dir is +1 for left-to-right and -1 for right-to-left, so the center moves inward from x
        // by gap plus radius: x=0, gap=8, radius=5 gives centerX=13.
        float centerX = x + dir * (this.gap + this.bulletRadius);
        // Ascent is negative, so this centers the dot on the glyph body: ascent -20 and descent 5
        // put the center 7.5 px above the baseline.
        float centerY = baseline + ((paint.descent() + paint.ascent()) / 2.0f);
        canvas.drawCircle(centerX, centerY, this.bulletRadius, paint);
        paint.setStyle(savedStyle);
        paint.setColor(savedColor);
    }
}
