/*
 * Draws a stylised pen in a given color over a shared background bitmap. setColor derives five
 * shades of the color and onDraw paints a pointed cap, then four adjacent vertical strips whose
 * curved tops alternate between two heights. The view's size is always the bitmap's size, and an
 * unselected pen is drawn lower than a selected one.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PenView extends View {
    /**
     * Shared by every PenView and decoded by the first one constructed, so all pens use the same
     * bitmap.
     */
    private static Bitmap penBitmap;
    private Path path;
    private Paint paint;
    private int color;
    // 色块总共5块
    private int[] shades;

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (penBitmap == null) {
            penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pen);
        }
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        shades = new int[5];
        setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always exactly the bitmap's width and height.
        setMeasuredDimension(penBitmap.getWidth(), penBitmap.getHeight());
    }

    public void setColor(int color) {
        // color starts at 0, so the constructor's setColor(Color.RED) differs and computes the
        // shades; repeating a color skips the work.
        if (this.color == color) {
            return;
        }
        this.color = color;

        shades[0] = shades[2] = color;

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness is scaled step by step: for brightness 1.0, shades 1, 3 and 4 get 0.9, 0.81
        // and 0.648, while shades 0 and 2 keep the color as given.
        hsv[2] *= .9f;
        shades[1] = Color.HSVToColor(hsv);

        hsv[2] *= .9f;
        shades[3] = Color.HSVToColor(hsv);

        hsv[2] *= .8f;
        shades[4] = Color.HSVToColor(hsv);

        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An unselected pen is shifted down by 12% of its height, so selecting it makes it appear
        // to rise.
        canvas.translate(0, isSelected() ? 0 : getHeight() * .12f);

        canvas.drawBitmap(penBitmap, 0, 0, null);

        // y is the shoulder line where the strips meet the cap, about half the height down.
        float y = getHeight() * .5077f;

        /**
         * 画笔帽
         */
        path.reset();
        path.moveTo(getWidth() / 2, 0);
        // theta is the slope from the tip at the top center to the right edge at height y; penR is
        // the cap's half-width at depth penY along that slope. For width 100 and height 200: y is
        // 101.54, penY is 40, penR is 40 * 50 / 101.54, about 19.7.
        double theta = Math.atan2(y, getWidth() / 2);
        float penY = getHeight() * .2f;
        float penR = (float) (penY / Math.tan(theta));
        path.lineTo(getWidth() / 2 + penR, penY);
        path.quadTo(getWidth() / 2, penY + penR / 2, getWidth() / 2 - penR, penY);
        path.close();
        paint.setColor(shades[0]);
        canvas.drawPath(path, paint);

        /**
         * 画细长色块1
         */
        float r = getWidth() * .18f;
        // The strips are 0.18, 0.32, 0.32 and 0.18 of the width wide, which adds up to the full
        // width.
        float shortR = r * 0.5f;
        // lowY lies 1.05 strip widths below y; the curved tops move between y and lowY so that
        // neighbouring strips look grooved.
        float lowY = 1.05f * r + y;
        path.reset();
        path.moveTo(0, y);
        path.cubicTo(shortR, y, r - shortR, lowY, r, lowY);
        path.lineTo(r, getHeight());
        path.lineTo(0, getHeight());
        path.close();
        paint.setColor(shades[1]);
        canvas.drawPath(path, paint);

        /**
         * 画笔杆
         */
        float b = shortR * 1.5f;
        float bodyWidth = getWidth() * .32f;
        path.reset();
        path.moveTo(r, lowY);
        float bodyEnd = bodyWidth + r;
        path.cubicTo(r + b, lowY, bodyEnd - b, y, bodyEnd, y);
        path.lineTo(bodyEnd, getHeight());
        path.lineTo(r, getHeight());
        path.close();
        paint.setColor(shades[2]);
        canvas.drawPath(path, paint);

        /**
         * 画细长色块2
         */
        path.reset();
        path.moveTo(bodyEnd, y);
        float secondEnd = bodyWidth + bodyEnd;
        path.cubicTo(bodyEnd + b, y, secondEnd - b, lowY, secondEnd, lowY);
        path.lineTo(secondEnd, getHeight());
        path.lineTo(bodyEnd, getHeight());
        path.close();
        paint.setColor(shades[3]);
        canvas.drawPath(path, paint);

        /**
         * 画细长色块3
         */
        float lastB = b / 1.5f;
        path.reset();
        path.moveTo(secondEnd, lowY);
        float lastEnd = r + secondEnd;
        path.cubicTo(secondEnd + lastB, lowY, lastEnd - lastB, y, lastEnd, y);
        path.lineTo(lastEnd, getHeight());
        path.lineTo(secondEnd, getHeight());
        path.close();
        paint.setColor(shades[4]);
        canvas.drawPath(path, paint);
    }
}
