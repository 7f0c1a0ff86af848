/*
 * Stand-in for com.loopeer.shadow.ShadowView, a library that no registry serves: a FrameLayout that
 * draws a soft shadow of setShadowColor's colour around its child. Only what the app calls.
 */
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {
    private static final int LAYERS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shadowColor = Color.TRANSPARENT;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        int pad = LAYERS * 2;
        setPadding(pad, pad, pad, pad);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rings of falling alpha from the edge of this view in to its child.
        int alpha = Color.alpha(shadowColor);
        for (int i = 0; i < LAYERS; i++) {
            paint.setColor(shadowColor);
            paint.setAlpha(alpha * (i + 1) / (LAYERS + 1));
            float inset = i * 2;
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, 8, 8, paint);
        }
        super.onDraw(canvas);
    }
}
