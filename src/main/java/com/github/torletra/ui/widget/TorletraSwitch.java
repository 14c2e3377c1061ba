package com.github.torletra.ui.widget;

import app.image.ViewUpdateListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;

import app.content.ThemeColors;

/**
 * A custom-drawn switch. checkedFraction runs from 0 (unchecked) to 1 (checked) and drives both
 * the colour blend and the thumb position.
 */
public final class TorletraSwitch extends CompoundButton {
    public final int checkedThumbColor;
    public final int checkedTrackColor;
    public float checkedFraction;
    public final float switchHeight;
    public final float switchWidth;
    public final float thumbRadius;
    public final float thumbPadding;
    public final int uncheckedThumbColor;
    public ValueAnimator thumbAnimator;
    public final Paint thumbPaint;
    public final Paint trackPaint;
    public final RectF trackRect;
    public final int uncheckedTrackColor;

    public TorletraSwitch(Context mContext, AttributeSet attributeSet) {
        super(mContext, attributeSet, 0);
        // Sizes are in dp converted to pixels. At density 2 the track is 88x52px and the thumb
        // radius is 20px.
        this.switchWidth = getResources().getDisplayMetrics().density * 44.0f;
        this.switchHeight = getResources().getDisplayMetrics().density * 26.0f;
        this.thumbRadius = getResources().getDisplayMetrics().density * 10.0f;
        this.thumbPadding = getResources().getDisplayMetrics().density * 3.0f;
        this.checkedTrackColor = ThemeColors.resolve(mContext, 2130903234);
        this.uncheckedTrackColor = ThemeColors.resolve(mContext, 2130903246);
        this.checkedThumbColor = ThemeColors.resolve(mContext, 2130903244);
        this.uncheckedThumbColor = ThemeColors.resolve(mContext, 2130903253);
        this.trackPaint = new Paint(1);
        this.thumbPaint = new Paint(1);
        this.trackRect = new RectF();
        // The fraction starts at the checked state so the first draw shows no animation.
        this.checkedFraction = isChecked() ? 1.0f : 0.0f;
    }

    // Interpolates each ARGB channel from i towards i2 by fraction f.
    public static int blendColor(int i, int i2, float f) {
        // With f=0 this returns i and with f=1 it returns i2. With f=0.5 between channel values 0
        // and 255 it gives 127, because of truncation.
        int alpha = Color.alpha(i);
        int alpha2 = (int) (((Color.alpha(i2) - alpha) * f) + alpha);
        int red = Color.red(i);
        int red2 = (int) (((Color.red(i2) - red) * f) + red);
        int green = Color.green(i);
        int green2 = (int) (((Color.green(i2) - green) * f) + green);
        int blue = Color.blue(i);
        return Color.argb(alpha2, red2, green2, (int) (((Color.blue(i2) - blue) * f) + blue));
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // The track is centred in the view whatever size the parent gives.
        float width = (getWidth() - this.switchWidth) / 2.0f;
        float height = (getHeight() - this.switchHeight) / 2.0f;
        this.trackRect.set(width, height, this.switchWidth + width, this.switchHeight + height);
        // A radius of half the height makes the track pill-shaped.
        float f = this.switchHeight / 2.0f;
        this.trackPaint.setColor(blendColor(this.uncheckedTrackColor, this.checkedTrackColor, this.checkedFraction));
        canvas.drawRoundRect(this.trackRect, f, f, this.trackPaint);
        this.thumbPaint.setColor(blendColor(this.uncheckedThumbColor, this.checkedThumbColor, this.checkedFraction));
        float f2 = this.thumbRadius;
        // f3 is the thumb centre when unchecked. At density 2 with an 88px track at x=0, the
        // centre moves from 26 to 88-3*2-20 = 62.
        float f3 = width + this.thumbPadding + f2;
        // Thumb slides from the left end (unchecked) to the right end (checked) of the track.
        canvas.drawCircle((((((this.switchWidth + width) - this.thumbPadding) - f2) - f3) * this.checkedFraction) + f3, getHeight() / 2.0f, this.thumbRadius, this.thumbPaint);
    }

    @Override // android.widget.TextView, android.view.View
    public final void onMeasure(int i, int i2) {
        // Only the track size is requested. onDraw skips super, so the CompoundButton text is
        // neither measured nor drawn.
        setMeasuredDimension(View.resolveSize((int) this.switchWidth, i), View.resolveSize((int) this.switchHeight, i2));
    }

    @Override // android.widget.Checkable
    public void setChecked(boolean z) {
        // Returning early avoids restarting the animation when the state is unchanged.
        if (isChecked() == z) {
            return;
        }
        super.setChecked(z);
        float f = z ? 1.0f : 0.0f;
        ValueAnimator valueAnimator = this.thumbAnimator;
        if (valueAnimator != null) {
            // Cancelling first stops two animators from writing checkedFraction at once.
            valueAnimator.cancel();
        }
        // While detached the switch jumps straight to the end state without animating.
        if (!isAttachedToWindow()) {
            this.checkedFraction = f;
            invalidate();
            return;
        }
        // Starting from the current fraction keeps a reversal mid-animation smooth.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(this.checkedFraction, f);
        ofFloat.setDuration(160L);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.addUpdateListener(new ViewUpdateListener(this, 2));
        ofFloat.start();
        this.thumbAnimator = ofFloat;
    }
}
