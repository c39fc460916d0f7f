package com.ixtafen.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bucket fill: finds the region of the mask around a point, bounded by line pixels, and paints it
 * into the image canvas. The paint replaces pixels (SRC), so filling with TRANSPARENT erases.
 */
public class FloodFill {
    private final Bitmap mask;
    private final FillListener listener;
    private final Canvas image;
    private final Paint paint = new Paint();

    public FloodFill(Bitmap mask, FillListener listener, Canvas image) {
        this.mask = mask;
        this.listener = listener;
        this.image = image;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Line pixels are the mostly opaque ones; transparent and faint antialiased pixels belong to
     * the region around them.
     */
    public static boolean isBoundaryColor(int color) {
        // Of 255 alpha, 192 or more counts as line, so a half-faint antialiased edge still leaks
        // into the fill.
        return Color.alpha(color) >= 192;
    }

    /**
     * Fills the region around xy, scanning it one row span at a time. Nothing is painted when xy
     * is outside the mask or on a line.
     */
    public void fill(int color, int[] xy) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        if (xy[0] < 0 || xy[1] < 0 || xy[0] >= width || xy[1] >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        mask.getPixels(pixels, 0, width, 0, 0, width, height);
        // A tap on a line, like one outside the mask, paints nothing and never calls the listener.
        if (isBoundaryColor(pixels[xy[1] * width + xy[0]])) {
            return;
        }
        // A pixel can be pushed twice before its span is filled. The check on pop skips it, so
        // each pixel is painted once.
        boolean[] filled = new boolean[pixels.length];
        // The stack starts at 64 entries and doubles when full.
        int[] stack = new int[64];
        int size = 0;
        stack[size++] = xy[1] * width + xy[0];
        // Starts as the 1-pixel seed and grows span by span. The listener gets it once, after the
        // whole region is painted.
        Rect bounds = new Rect(xy[0], xy[1], xy[0] + 1, xy[1] + 1);
        paint.setColor(color);
        while (size > 0) {
            int seed = stack[--size];
            if (filled[seed]) {
                continue;
            }
            int y = seed / width;
            int row = y * width;
            int left = seed - row;
            int right = left;
            while (left > 0 && !filled[row + left - 1] && !isBoundaryColor(pixels[row + left - 1])) {
                left--;
            }
            while (right < width - 1 && !filled[row + right + 1] && !isBoundaryColor(pixels[row + right + 1])) {
                right++;
            }
            for (int x = left; x <= right; x++) {
                filled[row + x] = true;
                // Only the rows above and below are pushed, so the fill is 4-connected. Lines
                // touching only at corners still hold it.
                for (int next = y - 1; next <= y + 1; next += 2) {
                    int index = next * width + x;
                    // Out-of-range rows are never read, because the row check comes first in this
                    // condition.
                    if (next >= 0 && next < height && !filled[index] && !isBoundaryColor(pixels[index])) {
                        if (size == stack.length) {
                            stack = java.util.Arrays.copyOf(stack, size * 2);
                        }
                        stack[size++] = index;
                    }
                }
            }
            // Rect right and bottom are exclusive. A span over x 3..5 on row 7 draws (3, 7, 6, 8).
            image.drawRect(left, y, right + 1, y + 1, paint);
            bounds.union(left, y, right + 1, y + 1);
        }
        listener.onFilled(bounds);
    }

    public interface FillListener {
        void onFilled(Rect rect);
    }
}
