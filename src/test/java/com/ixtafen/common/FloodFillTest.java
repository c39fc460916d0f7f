/*
 * Checks FloodFill against a mask bitmap. A fill started inside a closed box paints the box
 * interior onto a separate image through a Canvas and reports its bounding Rect to the listener.
 * Filling again with transparent erases. Starts on a line or outside the bitmap paint nothing and
 * report nothing. isBoundaryColor treats opaque black as a line, but not transparent or
 * translucent black.
 */
package com.ixtafen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillTest {
    /**
     * This one-slot array lets the anonymous listener store the reported Rect. It stays null until
     * a fill reports.
     */
    private final Rect[] filled = new Rect[1];

    /** A 20x20 mask: a closed 10x10 box of lines at 5..14, one faint pixel inside it. */
    private Bitmap boxMask() {
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // For each i from 5 to 14, the loop sets the top and bottom rows and the left and right
        // columns, which closes the box.
        for (int i = 5; i <= 14; i++) {
            mask.setPixel(i, 5, Color.BLACK);
            mask.setPixel(i, 14, Color.BLACK);
            mask.setPixel(5, i, Color.BLACK);
            mask.setPixel(14, i, Color.BLACK);
        }
        // This translucent pixel lies inside the box. The tests expect it not to stop the fill.
        mask.setPixel(9, 9, Color.argb(100, 0, 0, 0));
        return mask;
    }

    private FloodFill fillInto(Bitmap mask, Bitmap image) {
        return new FloodFill(mask, new FloodFill.FillListener() {
            @Override
            public void onFilled(Rect rect) {
                filled[0] = rect;
            }
        }, new Canvas(image));
    }

    @Test
    public void fillsTheRegionInsideTheLinesAndErasesWithTransparent() {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FloodFill fill = fillInto(boxMask(), image);

        fill.fill(Color.RED, new int[]{7, 7});
        // The interior spans pixels 6 to 13. Rect's right and bottom edges are exclusive, so they
        // are 14.
        assertEquals(new Rect(6, 6, 14, 14), filled[0]);
        assertEquals(Color.RED, image.getPixel(6, 6));
        assertEquals(Color.RED, image.getPixel(9, 9));
        assertEquals(Color.RED, image.getPixel(13, 13));
        // Neither the line pixel at (5,5) nor the outside pixel at (2,2) is painted.
        assertEquals(Color.TRANSPARENT, image.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, image.getPixel(2, 2));

        // Filling with transparent from another point in the same region clears it again,
        // including the translucent pixel.
        fill.fill(Color.TRANSPARENT, new int[]{12, 8});
        assertEquals(Color.TRANSPARENT, image.getPixel(9, 9));
    }

    @Test
    public void aStartOnALineOrOutsideFillsNothing() {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FloodFill fill = fillInto(boxMask(), image);

        // The start (5,9) lies on the left line, and x = 20 is past the last column of a
        // 20-pixel-wide bitmap.
        fill.fill(Color.RED, new int[]{5, 9});
        fill.fill(Color.RED, new int[]{20, 3});
        assertNull(filled[0]);
        assertEquals(Color.TRANSPARENT, image.getPixel(9, 9));

        assertTrue(FloodFill.isBoundaryColor(Color.BLACK));
        assertFalse(FloodFill.isBoundaryColor(Color.TRANSPARENT));
        assertFalse(FloodFill.isBoundaryColor(Color.argb(100, 0, 0, 0)));
    }
}
