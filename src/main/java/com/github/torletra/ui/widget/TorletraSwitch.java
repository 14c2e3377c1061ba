/*
 * Draws a toggle as a rounded track with a circular thumb, colouring both by blending unchecked
 * and checked theme colours by checkedFraction. checkedFraction is 0 when unchecked and 1 when
 * checked. setChecked moves it to its target directly when detached, or otherwise through a 160 ms
 * ValueAnimator. That animator starts from the current fraction, so a reversal mid-animation
 * continues from where the thumb is. onDraw centres a fixed 44 by 26 dp track in the view and
 * places the thumb along it by the same fraction.
 */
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

import com.github.torletra.R;

public final class TorletraSwitch extends CompoundButton {
    public final int checkedThumbColor;
    public final int checkedTrackColor;
    /**
     * Progress from unchecked (0) to checked (1), driving both the colour blend and the thumb
     * position.
     */
    public float checkedFraction;
    public final float switchHeight;
    public final float switchWidth;
    public final float thumbRadius;
    public final float thumbPadding;
    public final int uncheckedThumbColor;
    /**
     * Latest animation, cancelled before a new state change so two animators never drive the
     * fraction at once.
     */
    public ValueAnimator thumbAnimator;
    public final Paint thumbPaint;
    public final Paint trackPaint;
    public final RectF trackRect;
    public final int uncheckedTrackColor;

    public TorletraSwitch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.switchWidth = getResources().getDisplayMetrics().density * 44.0f;
        this.switchHeight = getResources().getDisplayMetrics().density * 26.0f;
        this.thumbRadius = getResources().getDisplayMetrics().density * 10.0f;
        this.thumbPadding = getResources().getDisplayMetrics().density * 3.0f;
        this.checkedTrackColor = ThemeColors.resolve(context, R.attr.themeAccent);
        this.uncheckedTrackColor = ThemeColors.resolve(context, R.attr.themeDivider);
        this.checkedThumbColor = ThemeColors.resolve(context, R.attr.themeThumbChecked);
        this.uncheckedThumbColor = ThemeColors.resolve(context, R.attr.themeThumbUnchecked);
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackRect = new RectF();
        // Starts at the end value that matches the initial checked state, with no animation.
        this.checkedFraction = isChecked() ? 1.0f : 0.0f;
    }

    // Interpolates each ARGB channel from startColor towards endColor by that fraction.
    public static int blendColor(int startColor, int endColor, float fraction) {
        // With fraction=0 this returns startColor and with fraction=1 it returns endColor. With
        // fraction=0.5 between channel values 0 and 255 it gives 127, because of truncation.
        int alpha = Color.alpha(startColor);
        int blendedAlpha = (int) (((Color.alpha(endColor) - alpha) * fraction) + alpha);
        int red = Color.red(startColor);
        int blendedRed = (int) (((Color.red(endColor) - red) * fraction) + red);
        int green = Color.green(startColor);
        int blendedGreen = (int) (((Color.green(endColor) - green) * fraction) + green);
        int blue = Color.blue(startColor);
        // The blue channel is blended inline in the same way as the other three.
        return Color.argb(blendedAlpha, blendedRed, blendedGreen, (int) (((Color.blue(endColor) - blue) * fraction) + blue));
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // The track is centred in the view's actual size, so a larger measured size leaves a
        // margin around it.
        float trackLeft = (getWidth() - this.switchWidth) / 2.0f;
        float trackTop = (getHeight() - this.switchHeight) / 2.0f;
        this.trackRect.set(trackLeft, trackTop, this.switchWidth + trackLeft, this.switchHeight + trackTop);
        // A radius of half the height gives fully round ends.
        float cornerRadius = this.switchHeight / 2.0f;
        this.trackPaint.setColor(blendColor(this.uncheckedTrackColor, this.checkedTrackColor, this.checkedFraction));
        canvas.drawRoundRect(this.trackRect, cornerRadius, cornerRadius, this.trackPaint);
        this.thumbPaint.setColor(blendColor(this.uncheckedThumbColor, this.checkedThumbColor, this.checkedFraction));
        float radius = this.thumbRadius;
        // startX is the thumb centre when unchecked. At density 2 with an 88px track at x=0, the
        // centre moves from 26 to 88-3*2-20 = 62.
        float startX = trackLeft + this.thumbPadding + radius;
        // Thumb slides from the left end (unchecked) to the right end (checked) of the track.
        canvas.drawCircle((((((this.switchWidth + trackLeft) - this.thumbPadding) - radius) - startX) * this.checkedFraction) + startX, getHeight() / 2.0f, this.thumbRadius, this.thumbPaint);
    }

    @Override // android.widget.TextView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures to the track size, with the casts dropping fractional pixels. resolveSize lets
        // an exact or at-most spec change the result.
        setMeasuredDimension(View.resolveSize((int) this.switchWidth, widthMeasureSpec), View.resolveSize((int) this.switchHeight, heightMeasureSpec));
    }

    @Override // android.widget.Checkable
    public void setChecked(boolean checked) {
        // Returning on an unchanged state avoids cancelling or restarting the animation.
        if (isChecked() == checked) {
            return;
        }
        // Called first so isChecked reflects the new state before the fraction starts to move.
        super.setChecked(checked);
        float target = checked ? 1.0f : 0.0f;
        ValueAnimator valueAnimator = this.thumbAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // When detached, the fraction jumps to its target and a redraw is requested instead of
        // animating.
        if (!isAttachedToWindow()) {
            this.checkedFraction = target;
            invalidate();
            return;
        }
        // Starting from the current fraction lets a toggle during an animation reverse smoothly.
        // For example, going from 0.4 back to 0 still takes the full 160 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(this.checkedFraction, target);
        animator.setDuration(160L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ViewUpdateListener(this, 2));
        animator.start();
        this.thumbAnimator = animator;
    }
}
