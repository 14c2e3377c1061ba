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

/**
 * Draws three rounded bars. They animate only while playing, attached and visible. Otherwise they
 * show staticHeights.
 */
public final class PlayingBarsView extends View {
    public ValueAnimator animator;
    public final float barGap;
    public final float barWidth;
    public final float density;
    public final float minHeightFraction;
    public final Paint paint;
    public float phase;
    public final float[] phaseOffsets;
    public final float[] phaseSpeeds;
    public boolean playing;
    public final RectF barRect = new RectF();
    /**
     * These are fractions of the content height, used when not playing.
     */
    public final float[] staticHeights = {0.55f, 0.80f, 0.45f};

    public PlayingBarsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.density = getResources().getDisplayMetrics().density;
        this.barWidth = 3.0f * this.density;
        this.barGap = this.density * 2.5f;
        this.minHeightFraction = 0.25f;
        Paint paint = new Paint(1);
        TypedValue typedValue = new TypedValue();
        int color = 0;
        // If the attribute points to a resource, the colour comes from that resource, otherwise
        // from inline data. If it doesn't resolve, the colour stays 0, which is fully transparent.
        if (context.getTheme().resolveAttribute(2130903234, typedValue, true)) {
            int i = typedValue.resourceId;
            color = i != 0 ? CompatUtils.getColorCompat(context, i) : typedValue.data;
        }
        paint.setColor(color);
        this.paint = paint;
        // The offsets space the three sine waves apart so the bars don't move in step.
        this.phaseOffsets = new float[]{0.0f, 2.1f, 4.2f};
        this.phaseSpeeds = new float[]{1.0f, 1.35f, 0.8f};
    }

    public final void startAnimation() {
        // Keeps at most one animator and never starts while detached. A call made while detached
        // does nothing, and onAttachedToWindow starts it later.
        if (!isAttachedToWindow() || this.animator != null) {
            return;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration(900L);
        // -1 repeats forever. It runs until cancelled on detach, on a visibility change or by
        // setPlaying(false).
        ofFloat.setRepeatCount(-1);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.addUpdateListener(new ViewUpdateListener(this, 1));
        ofFloat.start();
        this.animator = ofFloat;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The colour is resolved again on attach and on every draw, so a theme change takes
        // effect.
        Paint paint = this.paint;
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        int color = 0;
        if (context.getTheme().resolveAttribute(2130903234, typedValue, true)) {
            int i = typedValue.resourceId;
            color = i != 0 ? CompatUtils.getColorCompat(context, i) : typedValue.data;
        }
        paint.setColor(color);
        // 0 is View.VISIBLE.
        if (this.playing && getVisibility() == 0) {
            startAnimation();
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Clearing the field lets startAnimation's guard create a fresh animator after
        // reattaching.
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
        if (context.getTheme().resolveAttribute(2130903234, typedValue, true)) {
            int i = typedValue.resourceId;
            color = i != 0 ? CompatUtils.getColorCompat(context, i) : typedValue.data;
        }
        paint.setColor(color);
        int width = (getWidth() - getPaddingLeft()) - getPaddingRight();
        float height = (getHeight() - getPaddingTop()) - getPaddingBottom();
        // Example at density 2: bars are 6px, gaps 5px, and the group is 3*6 + 2*5 = 28px. In 40px
        // of content width this leaves 6px on each side.
        float f = this.barWidth;
        float f2 = this.barGap;
        float f3 = width;
        // Three bars centred horizontally, growing up from the bottom padding edge.
        float paddingLeft = ((f3 - ((f * 3.0f) + (f2 * 2.0f))) / 2.0f) + getPaddingLeft();
        float paddingTop = height + getPaddingTop();
        float f4 = f / 2.0f;
        for (int i2 = 0; i2 < 3; i2++) {
            // While playing, each bar oscillates between minHeightFraction and full height.
            float sin = this.playing ? (((((float) Math.sin((this.phaseSpeeds[i2] * this.phase) + this.phaseOffsets[i2])) * 0.5f) + 0.5f) * (1.0f - this.minHeightFraction)) + this.minHeightFraction : this.staticHeights[i2];
            float f5 = height * sin;
            RectF rectF = this.barRect;
            rectF.set(paddingLeft, paddingTop - f5, paddingLeft + f, paddingTop);
            // A corner radius of half the bar width gives fully rounded ends.
            canvas.drawRoundRect(rectF, f4, f4, paint);
            paddingLeft += this.barWidth + f2;
        }
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // The preferred size is 3 bars plus 2 gaps wide and 16dp tall, plus padding, truncated to
        // whole pixels.
        int paddingRight = getPaddingRight() + (getPaddingLeft() + ((int) ((this.barGap * 2) + (this.barWidth * 3))));
        int paddingBottom = getPaddingBottom() + (getPaddingTop() + ((int) (16 * this.density)));
        setMeasuredDimension(View.resolveSize(paddingRight, i), View.resolveSize(paddingBottom, i2));
    }

    @Override // android.view.View
    public final void onVisibilityChanged(View view, int i) {
        super.onVisibilityChanged(view, i);
        // Any non-visible value (INVISIBLE or GONE) cancels the animator.
        if (i == 0 && this.playing) {
            startAnimation();
            return;
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = null;
    }

    public final void setPlaying(boolean z) {
        // Nothing happens when the state is unchanged, so a running animator is not restarted.
        if (this.playing == z) {
            return;
        }
        this.playing = z;
        if (z) {
            startAnimation();
            return;
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = null;
        // Redraws once so the bars settle on staticHeights after stopping.
        invalidate();
    }
}
