/*
 * Draws the button as a filled circle in a settable color, taking its initial color, ring
 * thickness, ring color and badge flag from XML attributes. When the badge flag is on or the view
 * is selected, onDraw first paints a full circle in the ring color and then paints the main circle
 * shrunk by the ring thickness, leaving a visible ring.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixtafen.common.R;

public class ColorButton extends ImageButton {
    private Paint paint;
    /**
     * Ring thickness in pixels; it only shrinks the inner circle when the ring is drawn.
     */
    private float border;
    private int circleColor;
    private boolean badge;
    private int borderColor;

    public ColorButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Clears the background so only the circles painted in onDraw show.
        setBackgroundDrawable(null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ColorButton, 0, 0);
        try {
            circleColor = a.getColor(R.styleable.ColorButton_circleColor, Color.TRANSPARENT);
            border = a.getDimension(R.styleable.ColorButton_border, 0);
            badge = a.getBoolean(R.styleable.ColorButton_badge, false);
            borderColor = a.getColor(R.styleable.ColorButton_borderColor, Color.WHITE);
        } finally {
            a.recycle();
        }
    }

    /**
     * Redraws only on an actual change, so setting the same color again does not invalidate.
     */
    public void setColor(int color) {
        if (circleColor != color) {
            circleColor = color;
            invalidate();
        }
    }

    public int getColor() {
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float innerRadiusDiff = 0;
        // For a width of 100 and border 6 the ring circle has radius 50 and the colored circle
        // radius 44; both radii come from the width, not the height.
        if (badge || isSelected()) {
            paint.setColor(borderColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
            innerRadiusDiff = border;
        }
        paint.setColor(circleColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - innerRadiusDiff, paint);
    }
}
