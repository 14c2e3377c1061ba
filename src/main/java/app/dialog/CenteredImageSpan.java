/*
 * An image span that draws its drawable centred on the middle of the text line instead of on the
 * baseline. During measuring it rewrites the line's font metrics so the line spans exactly the
 * drawable's height around that middle. The drawable's bounds must be set before use, since both
 * size and position come from them.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {
   public CenteredImageSpan(Drawable drawable) {
      super(drawable);
   }

   @Override
   public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
      Rect bounds = this.getDrawable().getBounds();
      Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
      int ascent = metrics.ascent;
      // Center the drawable vertically on the text line
      int translateY = (metrics.descent - ascent) / 2 + (y + ascent) - bounds.height() / 2;
      canvas.save();
      // With ascent -30, descent 10, baseline y 100 and a drawable 20 high: 20 + 70 - 10 = 80, so
      // it spans 80 to 100, centred on 90.
      canvas.translate(x, (float) translateY);
      this.getDrawable().draw(canvas);
      canvas.restore();
   }

   @Override
   public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      Rect bounds = this.getDrawable().getBounds();
      if (fm != null) {
         Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
         int drawableHeight = bounds.bottom - bounds.top;
         int ascent = metrics.ascent;
         // The centre is relative to the baseline. With ascent -30 and descent 10 it is -10, so a
         // drawable 20 high sets ascent -20 and descent 0.
         int center = (metrics.descent - ascent) / 2 + ascent;
         int half = drawableHeight / 2;
         int newAscent = fm.ascent = center - half;
         int newDescent = fm.descent = center + half;
         fm.top = newAscent;
         fm.bottom = newDescent;
      }

      // bounds.right is the advance width, which equals the drawable width when its bounds start
      // at 0.
      return bounds.right;
   }
}
