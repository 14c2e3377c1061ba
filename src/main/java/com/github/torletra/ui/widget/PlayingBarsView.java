/*
 * Draws three rounded bars in the theme accent colour, rising from the bottom of the padded
 * content area as a playing indicator. setPlaying records the state, then either starts a
 * repeating 900 ms ValueAnimator or cancels it and redraws with the fixed staticHeights. The
 * animator field is shared by startAnimation, setPlaying, onVisibilityChanged and
 * onDetachedFromWindow. A non-null value means an animation exists, and each stop path cancels it
 * and resets it to null so a later start can build a fresh one. While playing, onDraw derives each
 * bar's height from phase using a per-bar speed and offset.
 */
package com.github.torletra.ui.widget;

import app.image.ViewUpdateListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import update.CompatUtils;

import com.github.torletra.R;

public final class PlayingBarsView extends View {
    public ValueAnimator animator;
    public final float barGap;
    public final float barWidth;
    public final float density;
    /**
     * Lowest height a bar reaches while playing, as a fraction of the content height.
     */
    public final float minHeightFraction;
    public final Paint paint;
    /**
     * Input to the sine in onDraw, read only while playing is true.
     */
    public float phase;
    /**
     * Per-bar values, indexed 0 to 2 like the drawing loop, that shift phase so the three bars
     * move out of step.
     */
    public final float[] phaseOffsets;
    /**
     * Per-bar multipliers on phase, so each bar oscillates at its own rate.
     */
    public final float[] phaseSpeeds;
    public boolean playing;
    public final RectF barRect = new RectF();
    /**
     * Height fractions drawn for each bar when not playing.
     */
    public final float[] staticHeights = {0.55f, 0.80f, 0.45f};

    public PlayingBarsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.density = getResources().getDisplayMetrics().density;
        this.barWidth = 3.0f * this.density;
        this.barGap = this.density * 2.5f;
        this.minHeightFraction = 0.25f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedValue typedValue = new TypedValue();
        int color = 0;
        // The accent resolves either to a colour resource, read through CompatUtils, or to an
        // inline colour held in data. If the attribute is absent, the colour stays 0.
        if (context.getTheme().resolveAttribute(R.attr.themeAccent, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : typedValue.data;
        }
        paint.setColor(color);
        this.paint = paint;
        this.phaseOffsets = new float[]{0.0f, 2.1f, 4.2f};
        this.phaseSpeeds = new float[]{1.0f, 1.35f, 0.8f};
    }

    public final void startAnimation() {
        // Returns early when detached, because onAttachedToWindow starts the animation later. It
        // also returns when an animator already exists, so repeated calls never stack animators.
        if (!isAttachedToWindow() || this.animator != null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(900L);
        // INFINITE repeats forever. It runs until cancelled on detach, on a visibility change or by
        // setPlaying(false).
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ViewUpdateListener(this, 1));
        animator.start();
        // Stored only after start, so the null check above sees it on the next call.
        this.animator = animator;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Paint paint = this.paint;
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        int color = 0;
        // Resolving the accent again on attach lets the paint follow the theme of the current
        // context.
        if (context.getTheme().resolveAttribute(R.attr.themeAccent, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : typedValue.data;
        }
        paint.setColor(color);
        // Resumes an animation dropped by an earlier detach, but only while still playing and
        // visible.
        if (this.playing && getVisibility() == View.VISIBLE) {
            startAnimation();
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Clearing the field lets startAnimation create a new animator after the next attach.
        this.animator = null;
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = this.paint;
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        int color = 0;
        // The accent colour is resolved again on every frame, the same way as in the constructor.
        if (context.getTheme().resolveAttribute(R.attr.themeAccent, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : typedValue.data;
        }
        paint.setColor(color);
        int width = (getWidth() - getPaddingLeft()) - getPaddingRight();
        float height = (getHeight() - getPaddingTop()) - getPaddingBottom();
        float barWidth = this.barWidth;
        float barGap = this.barGap;
        float contentWidth = width;
        // Three bars centred horizontally, growing up from the bottom padding edge.
        float barLeft = ((contentWidth - ((barWidth * 3.0f) + (barGap * 2.0f))) / 2.0f) + getPaddingLeft();
        float barBottom = height + getPaddingTop();
        float cornerRadius = barWidth / 2.0f;
        for (int bar = 0; bar < 3; bar++) {
            // While playing, each bar oscillates between minHeightFraction and full height.
            float heightFraction = this.playing ? (((((float) Math.sin((this.phaseSpeeds[bar] * this.phase) + this.phaseOffsets[bar])) * 0.5f) + 0.5f) * (1.0f - this.minHeightFraction)) + this.minHeightFraction : this.staticHeights[bar];
            // Example: a sine of 1 gives (1*0.5+0.5)*0.75+0.25 = 1.0 and a sine of -1 gives 0.25.
            // So barHeight ranges from a quarter of the content height up to all of it.
            float barHeight = height * heightFraction;
            RectF rect = this.barRect;
            rect.set(barLeft, barBottom - barHeight, barLeft + barWidth, barBottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // Advances by one bar width plus one gap to the next bar's left edge.
            barLeft += this.barWidth + barGap;
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly three bars and two gaps in width and 16 dp in height, plus padding.
        // resolveSize lets an exact or at-most parent spec override this.
        int desiredWidth = getPaddingRight() + (getPaddingLeft() + ((int) ((this.barGap * 2) + (this.barWidth * 3))));
        int desiredHeight = getPaddingBottom() + (getPaddingTop() + ((int) (16 * this.density)));
        setMeasuredDimension(View.resolveSize(desiredWidth, widthMeasureSpec), View.resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override // android.view.View
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visibility other than VISIBLE, or a view that is not playing, stops the animator and
        // drops it.
        if (visibility == View.VISIBLE && this.playing) {
            startAnimation();
            return;
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = null;
    }

    public final void setPlaying(boolean playing) {
        // Returning on an unchanged state keeps a repeated call from restarting or cancelling
        // anything.
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        if (playing) {
            startAnimation();
            return;
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = null;
        // Redraws once so the static heights replace the last animated frame.
        invalidate();
    }
}
