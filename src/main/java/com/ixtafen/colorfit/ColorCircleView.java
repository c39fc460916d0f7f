/*
 * Draws a colour swatch as a circle sized to the smaller side of the view. When selected, a white
 * disc is drawn first and the colour circle shrinks inside it to leave a ring. When disabled, the
 * colour is drawn at a third of its own alpha.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A color swatch: a filled circle, ringed in white when selected and faded when disabled.
 */
public class ColorCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.GRAY;

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isSelected()) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            // The colour disc keeps 80% of the radius, so a radius of 50 leaves a white ring 10
            // wide.
            radius *= 0.8f;
        }
        paint.setColor(color);
        // The alpha is set after setColor, because setColor also replaces the paint's alpha.
        paint.setAlpha(isEnabled() ? Color.alpha(color) : Color.alpha(color) / 3);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
