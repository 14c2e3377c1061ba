package com.github.torletra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    // Uses the width spec for both dimensions to stay square.
    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows width, so the parent's height constraint is ignored and the view may
        // exceed a shorter parent.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
