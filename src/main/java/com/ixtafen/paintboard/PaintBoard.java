/*
 * Paints brush strokes on an Android view that stacks a background image, a foreground bitmap and
 * a snapshot layer that holds the current stroke. Touch events reach onTouchEvent, which passes
 * them to the touch handlers; outside trace mode the smoothing path samples points and calls
 * drawDab, which colors, shapes and textures a stamp and draws it onto the snapshot while growing
 * the dirty rects. When the stroke ends, the snapshot is blended into the foreground (or, for
 * eraser brushes, removes foreground alpha), is cleared, and the history manager commits the
 * region for undo. A TransformTouchHandler keeps a pan and zoom matrix and its inverse, so touches
 * map to content coordinates and content rects map back for invalidation. setBitmap binds the
 * layer canvases and setBrush allocates the stamp buffers, so both must run before strokes are
 * drawn.
 */
package com.ixtafen.paintboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Random;

public class PaintBoard extends View {

    // placeholder bitmap used to release canvases before API 11
    private static final Bitmap placeholderBitmap = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? null : Bitmap.createBitmap(1, 1,
            Config.ARGB_8888);

    private static final String TAG = PaintBoard.class.getSimpleName();

    /**
     * Unit vectors for 16 directions evenly spaced around the circle; setBrush scales them into
     * stepX and stepY for auto strokes.
     */
    private static float[] COS_TABLE = new float[16];
    private static float[] SIN_TABLE = new float[16];
    private static float[] FALLOFF_TABLE = new float[16]; // turning penalty per direction offset

    static {
        for (int i = 0; i < 16; ++i) {
            // 0.3926991f is 22.5 degrees in radians
            COS_TABLE[i] = (float) Math.cos(0.3926991f * i);
            SIN_TABLE[i] = (float) Math.sin(0.3926991f * i);
            // Index i is how many steps a direction turns from the previous one, so i 0 gives 0, i
            // 4 gives 0.5, i 8 (a reversal) gives 1, and i 15 gives 0.125 again.
            FALLOFF_TABLE[i] = (8f - Math.abs(i - 8f)) / 8f;
        }
    }

    /**
     * Built in the constructor according to API level; setBitmap gives it the foreground as its
     * target, and drawDab feeds it the area of each dab.
     */
    private HistoryManager historyManager;
    /**
     * When true, commitStroke and blendSnapshot skip invalidation and onTouchUpState skips the
     * history commit; onTouchEvent sets it to false on every event.
     */
    private boolean skipUpdate;
    /**
     * The handler that claimed the current gesture. It is cleared on ACTION_DOWN, and while it is
     * set, it receives every event directly.
     */
    private TouchHandler activeTouchHandler;

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    /**
     * Takes the given bitmap as the foreground and keeps it until the next setBitmap or recycle,
     * which recycle it together with the other layers. The snapshot and alpha mask are created at
     * the same size, so all three share content coordinates.
     */
    public void setBitmap(Bitmap bitmap) {
        recycleLayers();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmapRect.set(0, 0, width, height);

        foregroundBitmap = bitmap;
        foregroundCanvas.setBitmap(bitmap);

        // The snapshot needs its own alpha channel because dabs build up there before being
        // blended once into the foreground.
        snapshotBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        snapshotCanvas.setBitmap(snapshotBitmap);

        transformHandler.setBounds(width, height);

        // An ALPHA_8 mask holds only coverage; it is filled once here by tiling the texture across
        // the whole content size.
        alphaMaskBitmap = Bitmap.createBitmap(width, height, Config.ALPHA_8);
        alphaMaskCanvas.setBitmap(alphaMaskBitmap);

        textureDrawable.setBounds(0, 0, width, height);
        textureDrawable.draw(alphaMaskCanvas);

        // The target must be set before the reset, so the RESTORE reset works on the new
        // foreground.
        historyManager.setTarget(foregroundBitmap, foregroundCanvas);
        historyManager.reset(HistoryManager.ResetType.RESTORE);
        transformHandler.setBounds(width, height);
        invalidate();
    }

    /**
     * Copies the matrix for mapRectToView and hands it to transformHandler as its scale matrix. It
     * also writes the inverse into inverseMatrix, the same object smoothStroke was built with, so
     * the smoother sees the change. transformHandler.mapToContent still uses the inverse last
     * computed by updateMatrix or reset.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        transformHandler.setMatrix(matrix);
        matrix.invert(inverseMatrix);
        invalidate();
    }

    // undo记录
    public void recordHistoryRect(Rect rect) {
        // Throws away the dirty area gathered so far, marks only the given content rect, and
        // commits it as one history entry.
        historyManager.clearDirty();
        historyManager.markDirty(rect.left, rect.top, rect.right, rect.bottom);
        historyManager.commit();
    }

    /**
     * Frees every layer, brush buffer and the history. Afterwards foregroundBitmap is null, so
     * onDraw draws nothing until setBitmap is called again.
     */
    public void recycle() {
        recycleLayers();
        recycleBrushBitmaps();
        historyManager.release();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * Each canvas is pointed at the placeholder, which is null from API 11 on, before its bitmap
     * is recycled, so no canvas keeps a recycled bitmap. Null fields are skipped, so calling it
     * before any bitmap exists is harmless.
     */
    private void recycleLayers() {
        foregroundCanvas.setBitmap(placeholderBitmap);
        if (foregroundBitmap != null) {
            foregroundBitmap.recycle();
            foregroundBitmap = null;
        }
        snapshotCanvas.setBitmap(placeholderBitmap);
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        alphaMaskCanvas.setBitmap(placeholderBitmap);
        if (alphaMaskBitmap != null) {
            alphaMaskBitmap.recycle();
            alphaMaskBitmap = null;
        }
    }

    /**
     * Same pattern as recycleLayers. Mask entries may be null because loadBrushBitmap returns null
     * when a resource fails to decode.
     */
    private void recycleBrushBitmaps() {
        brushCanvas.setBitmap(placeholderBitmap);
        if (brushStamp != null) {
            brushStamp.recycle();
            brushStamp = null;
        }
        smudgeCanvas.setBitmap(placeholderBitmap);
        if (smudgeBitmap != null) {
            smudgeBitmap.recycle();
            smudgeBitmap = null;
        }
        if (brushBitmaps != null) {
            for (int i = 0; i < brushBitmaps.length; ++i) {
                if (brushBitmaps[i] != null) {
                    brushBitmaps[i].recycle();
                    brushBitmaps[i] = null;
                }
            }
            brushBitmaps = null;
        }
    }

    /**
     * Optional image drawn under the paint and sampled for colors. This view recycles it when it
     * is replaced.
     */
    private Bitmap backgroundBitmap;
    /**
     * Placement of the background in content coordinates, centered on bitmapRect; null whenever
     * backgroundBitmap is null.
     */
    private RectF backgroundRect;
    private Bitmap foregroundBitmap;
    /**
     * Set by beginStroke and cleared when the snapshot is wiped; drawContent composites the
     * snapshot only while it is set.
     */
    private boolean hasSnapshot;
    /**
     * Dabs of the current stroke collect here at full strength, so overlapping dabs combine first
     * and drawingAlpha scales the result once, at display and at blend time.
     */
    private Bitmap snapshotBitmap;
    /**
     * Tiled texture coverage that eraseAlphaMask cuts out of each stamp when the brush has texture
     * depth.
     */
    private Bitmap alphaMaskBitmap;

    // brush
    private Brush brush;
    /**
     * One padded mask per entry of brush.maskImageIds; drawBrushStamp picks one at random when
     * there are several.
     */
    private Bitmap[] brushBitmaps;
    /**
     * Scratch square of brushSize pixels, refilled with color and reshaped for every dab.
     */
    private Bitmap brushStamp;
    /**
     * Same size as the stamp; holds a copy of the pixels under the dab for smudging.
     */
    private Bitmap smudgeBitmap;
    /**
     * Dab positions passed since the stroke began, drawn or not; the line taper in strokeSegment
     * reads it.
     */
    private int dabCount;

    /**
     * Shared with smoothStroke, which receives this object at construction; setMatrix updates it
     * in place.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Content-to-view matrix used by mapRectToView for undo and redo invalidation.
     */
    private Matrix matrix = new Matrix();

    // implementation
    private RectF tempRect = new RectF();
    private PointF lastPoint = new PointF(); // previous drawing position
    private PointF currentPoint = new PointF(); // current drawing position
    private float strokeRemainder; // amount of stroke distance since stamp was drawn
    /**
     * Pressure at lastPoint; strokeSegment interpolates from it toward the new pressure along the
     * segment.
     */
    private float lastPressure;
    /**
     * Color chosen by the caller, before any jitter or background sampling.
     */
    private int drawingColorValue = Color.BLACK;
    /**
     * Stroke color resolved once per stroke by updateColorAt; applyStrokeColor may still change it
     * per dab.
     */
    private int drawColor;
    /**
     * Opacity from 0 to 1, applied when the snapshot is shown and when it is blended into the
     * foreground.
     */
    private float drawingAlpha = 1.0f;
    private int bgColor = Color.WHITE; // 背景颜色 默认白色

    private float brushSize; // pixel diameter of brush
    /**
     * Half of brushSize; the distance from a dab center to the stamp's top-left corner.
     */
    private float brushRadius;
    /**
     * Padding added on each side of every mask bitmap, brushSize / 3.5 truncated; size 26 gives 7,
     * so masks become 40 by 40.
     */
    private int brushOffset;
    private float spacing; // distance between stamps in pixels
    private float maxSpeed;
    /**
     * Added to pressureLevel on every continueStrokeAt: +1 while drawing and -1 after
     * rampPressureDown.
     */
    private int strokeStep;
    /**
     * Counts up from 0 as the stroke continues and is clamped to the range 0 to maxPressure.
     */
    private int pressureLevel;
    /**
     * Taken from brush.lineEndFadeLength; 0 turns the pressure ramp off and gives full pressure.
     */
    private int maxPressure;

    // drawing
    private UndoListener undoListener;
    /**
     * Controls only whether drawContent shows the background image; color sampling still reads it.
     */
    private boolean bgVisible = true;
    // cached objects
    private Matrix rotateMatrix = new Matrix();
    /**
     * Content bounds, set from the foreground size in setBitmap; empty until then.
     */
    private RectF bitmapRect = new RectF();
    private RectF brushRect = new RectF();
    /**
     * Content area touched by the current segment. updateStrokeRect resets it to one brush square
     * and drawDab grows it.
     */
    private RectF dirtyRect = new RectF();
    /**
     * Union of every segment's dirty area for the whole stroke; blended and cleared when the
     * stroke ends.
     */
    private RectF pendingRect = new RectF();
    private Canvas brushCanvas = new Canvas();
    private Canvas smudgeCanvas = new Canvas();
    private Canvas foregroundCanvas = new Canvas();
    private Canvas snapshotCanvas = new Canvas();
    private Canvas alphaMaskCanvas = new Canvas();
    private PointF previousPoint = new PointF();
    private PointF midPoint = new PointF(); // midpoint of the previous segment
    /**
     * Shared by several drawing steps that each set their own alpha first, because the previous
     * step may have left a different one.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * srcPaint, dstInPaint and dstOutPaint get their SRC, DST_IN and DST_OUT transfer modes in the
     * constructor.
     */
    private Paint srcPaint;
    private Paint dstInPaint;
    private Paint dstOutPaint;
    /**
     * Scratch rect for view-space invalidation.
     */
    private Rect invalidRect = new Rect();

    public Brush getBrush() {
        return brush;
    }

    // 设置画笔
    public void setBrush(Brush brush) {
        // Recomputes every size-derived value and reallocates the stamp buffers and masks, so it
        // must run again whenever the brush size changes, as setDrawingScaledSize does.
        this.brush = brush;
        maxPressure = brush.lineEndFadeLength;
        brushSize = brush.size;
        brushRadius = brushSize / 2;
        // maxSpeed is the speed distance at which the speed adjustment in addTimedPoint
        // saturates. It scales with brush size. For example, size 26 with lineEndSpeedLength 10
        // gives 26 * 10 / 130 = 2.
        maxSpeed = brush.size * brush.lineEndSpeedLength / 130.0f;
        // Spacing is a fraction of the size, for example 0.1 times 26 gives a dab every 2.6 pixels
        // before tapering.
        spacing = brush.spacing * brush.size;
        brushRect.set(0, 0, brushSize, brushSize);

        // reallocate bitmaps
        recycleBrushBitmaps();
        brushStamp = Bitmap.createBitmap((int) brushSize, (int) brushSize, Config.ARGB_8888);

        brushCanvas.setBitmap(brushStamp);

        smudgeBitmap = Bitmap.createBitmap((int) brushSize, (int) brushSize, Config.ARGB_8888);
        smudgeCanvas.setBitmap(smudgeBitmap);

        brushBitmaps = new Bitmap[brush.maskImageIds.length];
        // offset for scaled, rotated brushes,
        brushOffset = (int) (brushSize / 3.5f);
        for (int i = 0; i < brushBitmaps.length; ++i) {
            brushBitmaps[i] = loadBrushBitmap(getResources(), brush.maskImageIds[i], (int) brushSize, (int) brushSize, brushOffset);
        }

        // jitterColor returns its input unchanged when this is false.
        hasColorJitter = !(brush.jitterHue == 0 && brush.jitterSaturation == 0 && brush.jitterBrightness == 0);

        // Length of one auto-stroke step, at least 1 pixel; pitch 0.5 with size 26 gives 13
        // pixels.
        float autoStepSize = brush.autoStrokeJointPitch * brush.size;
        if (autoStepSize < 1) {
            autoStepSize = 1;
        }
        // Builds 16 step vectors of that length, one per direction in the trig tables.
        for (int i = 0; i < 16; ++i) {
            stepX[i] = autoStepSize * COS_TABLE[i];
            stepY[i] = autoStepSize * SIN_TABLE[i];
        }

        // Selecting a brush replaces any color set earlier with the brush default.
        setDrawingColor(brush.defaultColor);
    }

    // 设置颜色
    public void setDrawingColor(int color) {
        // Read at the start of each stroke by updateColorAt, so a change takes effect on the next
        // stroke.
        this.drawingColorValue = color;
    }

    // 获取颜色
    public int getDrawingColor() {
        return drawingColorValue;
    }

    // set the opacity of the ink being applied
    public void setDrawingAlpha(float alpha) {
        this.drawingAlpha = alpha;
    }

    // 获取透明度
    public float getDrawingAlpha() {
        return drawingAlpha;
    }

    public void setDrawingScaledSize(float size) {
        // The brush is rebuilt only when setSizeFraction reports a change, which avoids
        // reallocating bitmaps for the same size.
        if (brush.setSizeFraction(size)) {
            setBrush(brush);
        }
    }

    // 缩放
    public float getDrawingScaledSize() {
        return brush.getSizeFraction();
    }

    public void setDrawingBgColor(int bgColor) {
        // bgColor is what backgroundColorAt returns outside the background image and the backdrop
        // compositeColorAt blends onto.
        this.bgColor = bgColor;
        invalidate();
    }

    // set flag
    public void setBgVisible(boolean visible) {
        this.bgVisible = visible;
        invalidate();
    }

    // 设置背景图片
    public void setDrawingBackgroundBitmap(Bitmap bgBitmap) {
        // The previous background is recycled here, so callers must not keep using it.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (bgBitmap != null) {
            this.backgroundBitmap = bgBitmap;
            backgroundRect = new RectF();

            // Centers the image on the content, for example content 1000 by 800 and image 600 by
            // 400 give left 200 and top 200. Before setBitmap, bitmapRect is empty and the image
            // is centered on the origin.
            backgroundRect.left = (bitmapRect.width() - backgroundBitmap.getWidth()) / 2;
            backgroundRect.top = (bitmapRect.height() - backgroundBitmap.getHeight()) / 2;
            backgroundRect.right = backgroundRect.left + backgroundBitmap.getWidth();
            backgroundRect.bottom = backgroundRect.top + backgroundBitmap.getHeight();
        } else {
            this.backgroundBitmap = null;
            this.backgroundRect = null;
        }

        invalidate();
    }

    public void setDrawingForegroundBitmap(Bitmap bitmap) {
        // Empties both layers and resets the zoom. The given bitmap is drawn in, not kept, so the
        // caller still owns it.
        snapshotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        foregroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        transformHandler.reset();
        if (bitmap == null) {
            // clear
            historyManager.reset(HistoryManager.ResetType.CLEAR);
        } else {
            // copy the bitmap onto the cleared foreground
            foregroundCanvas.drawBitmap(bitmap, 0, 0, srcPaint);
            // replace
            historyManager.reset(HistoryManager.ResetType.REBASE);
        }
        invalidate();
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }

    /**
     * Resolves drawColor at stroke start. Coloring type 2 samples the background once here.
     * useFirstJitter jitters once per stroke here instead of once per dab in applyStrokeColor.
     */
    private void updateColorAt(final float targetX, final float targetY) {
        final Brush brush = this.brush;
        // coloring type 2: pick the color from the background image
        if (brush.coloringType == 2 && backgroundBitmap != null) {
            int color = backgroundColorAt(targetX, targetY);
            // A transparent background sample sets the stroke color to transparent.
            if (Color.alpha(color) <= 0) {
                drawColor = Color.TRANSPARENT;
            } else if (brush.useFirstJitter) {
                drawColor = jitterColor(colorizeValue(color));
            } else {
                drawColor = colorizeValue(color);
            }
        } else if (brush.useFirstJitter) {
            drawColor = jitterColor(drawingColorValue);
        } else {
            // just pick color
            drawColor = drawingColorValue;
        }
    }

    /**
     * Called at the start of each segment, so dirtyRect covers the last dab position plus the dabs
     * about to be added.
     */
    private void updateStrokeRect() {
        // get the bounding rectangle of squares that will be affected by this circle, in canvas coordinates
        dirtyRect.set(currentPoint.x - brushRadius, currentPoint.y - brushRadius, currentPoint.x + brushRadius,
                currentPoint.y + brushRadius);
    }

    /**
     * The order matters: the color fill uses SRC and wipes the stamp, so it comes first; smudge
     * blends over it; the mask then trims it with DST_IN; the texture cuts it with DST_OUT; and
     * the result is drawn onto the snapshot.
     */
    private void drawDab(final float targetX, final float targetY, final float scale, final float brushPressure) {
        final Brush brush = this.brush;
        float x = targetX;
        float y = targetY;

        // randomly spread out the brush around x and y, by amount brush.spread.
        if (brush.spread > 0) {
            // Spread moves the dab a fixed distance of spread times size in a random direction,
            // for example 0.2 times 26 gives 5.2 pixels.
            float radians = random.nextFloat() * 6.2831855f; // two pi

            x += Math.cos(radians) * brush.spread * brush.size;
            y += Math.sin(radians) * brush.spread * brush.size;
        }

        // color the brush stamp, optionally adjusting hue/saturation/brightness
        applyStrokeColor(brush, x, y, brushPressure);

        // draw a smudged portion of the image to the stamp, if enabled, before drawing alpha
        if (brush.useSmudging) {
            // Smudging samples around currentPoint, the previous dab position, not the spread
            // position.
            drawSmudge(brush, currentPoint.x - brushRadius, currentPoint.y - brushRadius, brushPressure);
        }

        // The angle follows the travel from the previous dab to this one.
        float angle = brushAngle(brush, currentPoint.x, currentPoint.y, targetX, targetY);
        drawBrushStamp(brush, angle, brushPressure);

        // erase stamp with alpha map
        if (brush.textureDepth > 0) {
            eraseAlphaMask(brush, x - brushRadius, y - brushRadius);
        }

        // draw the stamp onto the snapshot layer, scaled
        drawStampScaled(x, y, scale);

        // currentPoint keeps the unspread target, so the next dab's direction and smudge ignore
        // spread.
        currentPoint.set(targetX, targetY);
        // Both rects use the unscaled radius around the spread position.
        dirtyRect.union(x - brushRadius, y - brushRadius, x + brushRadius, y + brushRadius);
        historyManager.markDirty(x - brushRadius, y - brushRadius, x + brushRadius, y + brushRadius);
    }

    // color with optional jitter or background sampling
    private void applyStrokeColor(Brush brush, float x, float y, float brushPressure) {
        // Fills the whole stamp with SRC. Coloring type 1 resamples the background for every dab;
        // otherwise per-dab jitter applies only when useFirstJitter is off, since updateColorAt
        // already jittered.
        int color = drawColor;
        // coloring type 1: sample the background for every stamp
        if (brush.coloringType == 1 && backgroundBitmap != null) {
            color = jitterColor(colorizeValue(backgroundColorAt(x, y)));
        } else if (hasColorJitter && !brush.useFirstJitter) {
            color = jitterColor(drawColor);
        }
        // The top byte is colorPatchAlpha times pressure, for example 0.8 and 0.5 give 102; only
        // the RGB bits of the color are kept.
        brushCanvas.drawColor(((int) (brush.colorPatchAlpha * brushPressure * 255) << 24) | (color & 0x00ffffff),
                Mode.SRC);
    }

    // returns angle in radians
    private float brushAngle(Brush brush, float x1, float y1, float x2, float y2) {
        // brush.angle is a fraction of a full turn. Flowing angle adds the travel direction minus
        // 90 degrees, so moving straight right adds minus pi/2. Jitter adds a uniform amount
        // within plus or minus pi times angleJitter.
        float angle = brush.angle * 6.2831855f;
        if (brush.useFlowingAngle) {
            angle += (float) Math.atan2(y2 - y1, x2 - x1) - 1.57079632679f;
        }
        if (brush.angleJitter > 0) {
            return angle + (random.nextFloat() - 0.5f) * 6.2831855f * brush.angleJitter;
        }
        return angle;
    }

    private void drawSmudge(Brush brush, float originX, float originY, float brushPressure) {
        // Drawing at the negated origin puts that content point at the smudge buffer's top-left.
        originX = -originX;
        originY = -originY;
        // copy image below canvas to smudge stamp
        smudgeCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
        // The buffer gets the foreground and then the stroke so far at drawingAlpha, a copy of
        // what drawContent shows there for a non-eraser brush.
        smudgeCanvas.drawBitmap(foregroundBitmap, originX, originY, null);
        paint.setAlpha((int) (255 * drawingAlpha));
        smudgeCanvas.drawBitmap(snapshotBitmap, originX, originY, paint);

        // overlay smudge colour
        paint.setAlpha((int) (brush.smudgingPatchAlpha * brushPressure * 255));
        // The copied pixels are laid over the colored stamp at smudgingPatchAlpha times pressure.
        brushCanvas.drawBitmap(smudgeBitmap, 0, 0, paint);
    }

    private void drawBrushStamp(Brush brush, float angle, float brushPressure) {
        // mask the colored stamp with the brush shape at the given angle
        dstInPaint.setAlpha((int) (brushPressure * brushPressure * 255));
        Bitmap brushBitmap;

        if (brushBitmaps.length == 1) {
            brushBitmap = brushBitmaps[0];
        } else {
            brushBitmap = brushBitmaps[random.nextInt(brushBitmaps.length)];
        }

        if (angle != 0) {
            // Masks are padded by brushOffset, so they are shifted back by that amount and turned
            // about the stamp center.
            rotateMatrix.setTranslate(-brushOffset, -brushOffset);
            rotateMatrix.postRotate((float) Math.toDegrees(angle), brushRadius, brushRadius);
            brushCanvas.drawBitmap(brushBitmap, rotateMatrix, dstInPaint);
        } else {
            brushCanvas.drawBitmap(brushBitmap, -brushOffset, -brushOffset, dstInPaint);
        }
    }

    private void eraseAlphaMask(Brush brush, float originX, float originY) {
        // DST_OUT removes stamp alpha where the texture is opaque, scaled by textureDepth. Drawing
        // at the negated origin keeps the texture fixed to the content instead of moving with the
        // brush.
        dstOutPaint.setAlpha((int) (255 * brush.textureDepth));
        brushCanvas.drawBitmap(alphaMaskBitmap, -originX, -originY, dstOutPaint);
    }

    private void drawStampScaled(float x, float y, float scale) {
        // The alpha is reset to full because earlier steps leave other values on the shared paint.
        paint.setAlpha(255);
        if (scale == 1.0f) {
            snapshotCanvas.drawBitmap(brushStamp, x - brushRadius, y - brushRadius, paint);
        } else {
            // Scaling is about the dab center, so smaller dabs stay centered on x and y.
            snapshotCanvas.save();
            snapshotCanvas.translate(x, y);
            snapshotCanvas.scale(scale, scale);
            snapshotCanvas.drawBitmap(brushStamp, -brushRadius, -brushRadius, paint);
            snapshotCanvas.restore();
        }
    }

    private void commitStroke() {
        // The union must come first because invalidateRegion maps its argument to view coordinates
        // in place.
        pendingRect.union(dirtyRect);

        if (!skipUpdate) {
            invalidateRegion(dirtyRect);
        }
    }

    // Invalidate rect. src is in canvas coordinates, but invalidate() is relative to view coordinates.
    private void invalidateRegion(RectF src) {
        // mapRect changes src, so callers' content rects hold view coordinates afterwards;
        // roundOut covers partly touched pixels.
        transformHandler.mapRect(src);
        src.roundOut(invalidRect);
        invalidate(invalidRect);
    }

    // Called when a stroke starts.
    private void beginStroke() {
        // Clears the collected areas, so the commit at stroke end covers only this stroke, and
        // sets hasSnapshot so drawContent shows the ink.
        pendingRect.setEmpty();
        historyManager.clearDirty();
        hasSnapshot = true;
    }

    /**
     * Clipping limits the SRC clear, which sets pixels to fully transparent, to the given area.
     */
    private void clearSnapshotRect(RectF targetRect) {
        // clear the area of the snapshot layer
        snapshotCanvas.save();
        snapshotCanvas.clipRect(targetRect);
        snapshotCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
        snapshotCanvas.restore();
        hasSnapshot = false;
    }

    // Clear the transparent layer which overlays the canvas
    public void clearSnapshot() {
        // Clears the whole layer without touching history.
        snapshotCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
        hasSnapshot = false;
    }

    // Blend the current snapshot with main canvas
    private void blendSnapshot(float alpha, Paint blendPaint, RectF targetRect) {
        // The paint is paint for normal ink or dstOutPaint for erasing, where snapshot alpha
        // removes foreground alpha; an alpha of 0.5 gives 127.
        int intAlpha = (int) (255 * alpha);

        blendPaint.setAlpha(intAlpha);
        foregroundCanvas.save();
        foregroundCanvas.clipRect(targetRect);
        foregroundCanvas.drawBitmap(snapshotBitmap, 0, 0, blendPaint);
        foregroundCanvas.restore();

        // The snapshot is cleared right after blending, so the same ink cannot be blended twice.
        clearSnapshotRect(targetRect);

        if (!skipUpdate) {
            invalidateRegion(targetRect);
        }
    }

    private void initStroke(float eventX, float eventY, float pressure) {
        // Resets spacing, taper and pressure state, so each stroke or auto stroke starts fresh.
        currentPoint.set(eventX, eventY);
        lastPoint.set(eventX, eventY);
        strokeRemainder = 0;
        lastPressure = pressure;
        dabCount = 0;

        updateColorAt(eventX, eventY);
    }

    private void strokeSegment(float eventX, float eventY, float pressure) {
        // start is lastPoint itself: lerpPoint moves it forward in place, so the remaining
        // distance shrinks each loop, and it is reset to the segment end afterwards.
        PointF start = lastPoint; // last plotted point
        PointF end = tmpPoint;
        end.set(eventX, eventY); // current touch point

        float totalDistance = pointDistance(start, end);
        updateStrokeRect();
        final Brush brush = this.brush;

        // speed-based size and alpha adjustment
        final float segmentLengthAdjust;
        final float segmentAlphaAdjust;
        if (brush.lineEndSpeedLength > 0.0f) {
            // Faster segments scale size and alpha toward the lineEnd values. Size 26 and speed
            // length 10 with a 13 pixel segment give min(1, 1.5), so the fraction is 0 and the
            // full lineEnd scale applies; a 4.33 pixel segment gives the halfway value.
            float segmentFraction = Math.min(1.0f, 30 * totalDistance / brush.size / brush.lineEndSpeedLength);
            segmentFraction = 1.0f - segmentFraction;
            segmentLengthAdjust = brush.lineEndSizeScale + segmentFraction * (1.0f - brush.lineEndSizeScale);
            segmentAlphaAdjust = brush.lineEndAlphaScale + segmentFraction * (1.0f - brush.lineEndAlphaScale);
        } else {
            segmentLengthAdjust = segmentAlphaAdjust = 1.0f;
        }

        float distance = totalDistance;
        // Places a dab at each spacing step and carries leftover distance into the next segment.
        // With step 3, carry 1 and a 7 pixel segment, dabs fall at 2 and 5 and a carry of 2
        // remains.
        while (true) {
            // precalculate offset along entire segment at current step position
            // lerp(0,1, 1 - distance / totalDistance), i.e. 0 at the starting end, 1 at the end point
            float interpFraction = totalDistance > 0 ? (1.0f - distance / totalDistance) : 1;
            float segmentAlpha = lastPressure + interpFraction * (pressure - lastPressure);
            // Negative values are reshaped by a sine while strokeStep is positive, otherwise by a
            // raised cosine.
            if (segmentAlpha < 0) {
                if (strokeStep > 0) {
                    segmentAlpha = sinWave(segmentAlpha);
                } else {
                    segmentAlpha = raisedCosine(segmentAlpha);
                }
            }

            if (brush.lineTaperFadeLength > 0) {
                float stroke = (dabCount - brush.lineTaperStartLength);
                // With start length 10 and fade length 20, dabs up to 10 keep full strength, dab
                // 20 gets 0.5 and dab 30 or later gets 0.
                float localFadePercent = Math.min(1.0f, Math.max(0.0f, 1.0f - stroke / brush.lineTaperFadeLength));
                segmentAlpha *= localFadePercent;
            }
            // scale both width and alpha by adjustment
            final float segmentSizeAdjust = brush.lineEndSizeScale + (1.0f - brush.lineEndSizeScale) * segmentAlpha;
            final float segmentTaper = segmentSizeAdjust * segmentLengthAdjust;

            // Integrate alpha adjustments
            final float alphaScale = brush.lineEndAlphaScale + (1.0f - brush.lineEndAlphaScale) * segmentAlpha;
            final float dabAlpha = alphaScale * segmentAlphaAdjust;

            // skip ahead remainder distance, and record remainder from end of splined line segment to last plotted point
            float spaceDone = spacing * segmentTaper;
            // A floor of 1 pixel keeps the loop moving when spacing times taper is near zero.
            if (spaceDone < 1) {
                spaceDone = 1;
            }
            float spaceRemaining = spaceDone - strokeRemainder;

            // length of remaining segment
            distance = pointDistance(start, end);

            if (distance < spaceRemaining) {
                // not enough remains, stop here and record remainder for next spacing
                strokeRemainder += distance;
                break;
            } else {
                // advance to the next stamp position
                strokeRemainder = 0;
                float offsetPct = spaceRemaining / distance;

                lerpPoint(start, end, offsetPct);
                ++dabCount;
                // only draw if pressure is > 0
                if (segmentAlpha > 0) {
                    drawDab(start.x, start.y, segmentTaper, dabAlpha);
                }
            }
        }

        commitStroke();

        lastPoint.set(end.x, end.y);
        lastPressure = pressure;
    }

    // Draws an automatic stroke that follows the colors of the background image.
    private void drawAutoStroke(float targetX, float targetY) {
        // Needs a background to follow. Each step picks a direction with findBestOffset, moves by
        // that step vector and draws a full-pressure segment; a priorOffset of -1 means the first
        // step has no preferred direction.
        if (backgroundBitmap != null) {
            final Brush brush = this.brush;
            float startX = targetX;
            float startY = targetY;
            // start color and brushstamp optimization
            initStroke(startX, startY, 1.0f);

            // iteratively draw short strokes to build up a curve
            int priorOffset = -1;
            // number of segments to draw
            int steps = brush.autoStrokeLength;
            // straight lines vs. wanderlust
            float straightness = brush.autoStrokeStraight;
            for (int i = 0; i < steps; ++i) {
                priorOffset = findBestOffset((int) startX, (int) startY, straightness, priorOffset);
                startX += stepX[priorOffset];
                startY += stepY[priorOffset];

                strokeSegment(startX, startY, 1.0f);
            }
        }
    }

    private void startStrokeAt(float targetX, float targetY) {
        // mapToContent returns a shared array, so the values are copied out before any other call.
        float[] pos = transformHandler.mapToContent(targetX, targetY);

        targetX = pos[0];
        targetY = pos[1];

        // Pressure starts at 0 unless maxPressure is 0, which means full pressure at once.
        pressureLevel = 0; // start at 0 pressure
        strokeStep = 1;

        float pressure;
        if (maxPressure == 0) {
            pressure = 1;
        } else {
            pressure = pressureLevel / (float) maxPressure;
        }

        // start a new line, non-drawing first point
        previousPoint.set(targetX, targetY);
        // The stroke starts with midPoint and previousPoint on the touch point, so the first curve
        // begins where the finger went down.
        midPoint.set(targetX, targetY); // 2nd half of previous spline segment

        beginStroke(); // resets history and prepare snapshot bitmap

        initStroke(targetX, targetY, pressure);
    }

    private void continueStrokeAt(float targetX, float targetY) {
        float[] pos = transformHandler.mapToContent(targetX, targetY);

        targetX = pos[0];
        targetY = pos[1];

        // Each call moves pressureLevel by strokeStep, clamped to the range 0 to maxPressure. Max
        // 10 and level 3 to 4 give pressure 0.3 and a half-step of 0.05, so the three samples use
        // 0.3, 0.35 and 0.4.
        int pressureStart = pressureLevel;
        pressureLevel += strokeStep;

        pressureLevel = Math.max(Math.min(pressureLevel, maxPressure), 0);

        float pressure;
        float pressureDiff;
        if (maxPressure == 0) {
            pressure = 1;
            pressureDiff = 0;
        } else {
            pressure = pressureStart / (float) maxPressure;
            pressureDiff = (pressureLevel / (float) this.maxPressure - pressure) / 2;
        }

        // quadratic bezier through the previous midpoint, the previous touch point and the new midpoint
        final float bx0 = midPoint.x;
        final float by0 = midPoint.y;

        final float bx1 = previousPoint.x;
        final float by1 = previousPoint.y;

        final float bx2 = (previousPoint.x + targetX) / 2;
        final float by2 = (previousPoint.y + targetY) / 2;

        // Samples the curve at t 0, 0.5 and 1. From midpoint (0,0) through (10,0) to the new
        // midpoint (10,5), t 0.5 gives (7.5,1.25). Each sample ends one strokeSegment.
        for (float step = 0; step <= 2; step += 1) {
            float t = step / 2f;
            float u = 1f - t;
            float b0 = u * u;
            float b2 = t * t;
            float b1 = t * 2f * u;

            float x = b0 * bx0 + b1 * bx1 + b2 * bx2;
            float y = b0 * by0 + b1 * by1 + b2 * by2;
            float pp = pressureDiff * step + pressure;

            strokeSegment(x, y, pp);
        }

        previousPoint.set(targetX, targetY);
        // The new midpoint becomes the start of the next curve, so consecutive curves join
        // smoothly.
        midPoint.set(bx2, by2);
    }

    private void scatterAutoStrokes(float targetX, float targetY) {
        float[] pos = transformHandler.mapToContent(targetX, targetY);

        targetX = pos[0];
        targetY = pos[1];

        Brush brush = this.brush;

        // With a distribution, each auto stroke starts at a random angle and a radius up to
        // distribution times size, picked uniformly in radius.
        for (int i = 0; i < brush.autoStrokeCount; ++i) {
            if (brush.autoStrokeDistribution > 0) {
                float radians = (random.nextFloat() - 0.5f) * 6.2831855f;
                float distance = random.nextFloat() * brush.autoStrokeDistribution * brush.size;

                drawAutoStroke(targetX + (float) (Math.cos(radians) * distance), targetY + (float) (Math.sin(radians)
                        * distance));
            } else {
                drawAutoStroke(targetX, targetY);
            }
        }
    }

    private void rampPressureDown() {
        // Later continueStrokeAt calls then lower pressureLevel step by step.
        strokeStep = -1;
    }

    private void onTouchUpState() {
        // Puts the stroke into the foreground, then commits history unless updates are skipped.
        if (brush.isEraser) {
            blendSnapshot(drawingAlpha, dstOutPaint, pendingRect);
        } else {
            blendSnapshot(drawingAlpha, paint, pendingRect);
        }
        if (!skipUpdate) {
            notifyUndoListener();
        }
    }

    public void onPointerDown(float eventX, float eventY) {
        // Public entry taking view coordinates; trace mode also scatters auto strokes from the
        // same point.
        startStrokeAt(eventX, eventY);
        if (brush.traceMode) {
            scatterAutoStrokes(eventX, eventY);
        }
    }

    public void onPointerMove(float eventX, float eventY, long duration) {
        if (brush.traceMode) {
            scatterAutoStrokes(eventX, eventY);
        } else {
            continueStrokeAt(eventX, eventY);
        }
    }

    public void onPointerUp(float eventX, float eventY) {
        rampPressureDown();
        onTouchUpState();
    }

    public void undo() {
        // The history returns the changed content rect, or null, which means repaint the whole
        // view.
        Rect rect = historyManager.undo();
        if (rect == null) {
            invalidate();
        } else {
            invalidate(mapRectToView(rect));
        }
    }

    public void redo() {
        Rect rect = historyManager.redo();
        if (rect == null) {
            invalidate();
        } else {
            invalidate(mapRectToView(rect));
        }
    }

    private Rect mapRectToView(Rect rect) {
        // Maps a content rect through matrix, truncates left and top and rounds right and bottom
        // up, for example (1.5,2.2,3.1,4.9) becomes (1,2,4,5). The given rect is changed and
        // returned.
        tempRect.set(rect);
        matrix.mapRect(tempRect, tempRect);
        rect.set((int) tempRect.left, (int) tempRect.top, (int) Math.ceil(tempRect.right),
                (int) Math.ceil(tempRect.bottom));
        return rect;
    }

    private void notifyUndoListener() {
        // The commit comes first so canUndo includes this stroke; the listener hears only when
        // undo is possible.
        historyManager.commit();
        if (undoListener != null) {
            boolean canUndo = historyManager.canUndo();
            if (canUndo) {
                undoListener.onUndoChanged();
            }
        }
    }

    /**
     * Called after a stroke is committed and undo is available.
     */
    public interface UndoListener {
        void onUndoChanged();
    }

    public void setUndoListener(UndoListener undoListener) {

        this.undoListener = undoListener;
    }

    /**
     * Computed in setBrush from the three jitter amounts.
     */
    private boolean hasColorJitter;
    /**
     * Scratch for the canvas clip in onDraw.
     */
    private Rect clipRect = new Rect();

    /**
     * Draws nothing without a live foreground. The zoom matrix is applied first, so layers draw in
     * content coordinates. Without a brush only the foreground is shown.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foregroundBitmap == null) {
            return;
        }

        if (foregroundBitmap.isRecycled()) {
            return;
        }

        canvas.save();
        transformHandler.concatTo(canvas);

        canvas.getClipBounds(clipRect);
        if (brush == null) {
            canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        } else {
            drawContent(canvas, clipRect);
        }
        canvas.restore();
    }

    private void drawContent(Canvas canvas, Rect clipRect) {
        // The background is drawn outside the layer, so an eraser's DST_OUT snapshot removes
        // foreground pixels only, not the background under them.
        if (backgroundBitmap != null && bgVisible) {
            canvas.drawBitmap(backgroundBitmap, backgroundRect.left, backgroundRect.top, null);
        }

        // draw current state of foreground to screen

        if (clipRect == null) {
            canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        } else {
            // The layer extends one pixel beyond the clip, so filtered edges at the clip border
            // are complete.
            canvas.saveLayer(clipRect.left - 1, clipRect.top - 1, clipRect.right + 1, clipRect.bottom + 1,
                    null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        }
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // Ink stays hidden while the touch may still become a tap; onTapCancelled repaints it once
        // the finger leaves the slop.
        if (hasSnapshot && !transformHandler.isTapPending()) {
            Paint snapshotPaint;
            if (brush.isEraser) {
                snapshotPaint = dstOutPaint;
            } else {
                snapshotPaint = paint;
            }
            snapshotPaint.setAlpha((int) (255 * drawingAlpha));
            canvas.drawBitmap(snapshotBitmap, 0, 0, snapshotPaint);
        }
        canvas.restore();
    }

    /**
     * End point of the segment in strokeSegment, reused so no object is created per segment.
     */
    private PointF tmpPoint = new PointF();

    /**
     * Holds color, alpha, colorize, background color and zoom. The brush and the bitmaps are not
     * saved. The write order in writeToParcel must match the read order in the Parcel constructor.
     */
    static class SavedState extends View.BaseSavedState {
        int colorValue;
        float alpha;
        Colorize colorize;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            colorValue = in.readInt();
            alpha = in.readFloat();
            // Colorize's class loader is needed to rebuild that parcelable.
            colorize = in.readParcelable(Colorize.class.getClassLoader());
            bgColor = in.readInt();
            translateX = in.readFloat();
            translateY = in.readFloat();
            scale = in.readFloat();
        }

        int bgColor;
        float translateX, translateY;
        float scale;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(colorValue);
            out.writeFloat(alpha);
            out.writeParcelable(colorize, flags);
            out.writeInt(bgColor);
            out.writeFloat(translateX);
            out.writeFloat(translateY);
            out.writeFloat(scale);
        }

        /**
         * Required by Parcelable so the system can recreate the state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Copies the current drawing settings and zoom into the state object.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.colorValue = this.drawingColorValue;
        savedState.alpha = this.drawingAlpha;
        savedState.colorize = this.colorize;
        savedState.bgColor = this.bgColor;
        savedState.translateX = transformHandler.getTranslateX();
        savedState.translateY = transformHandler.getTranslateY();
        savedState.scale = transformHandler.getScale();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast throws ClassCastException if the state was not made by this view.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // setZoom takes the saved values without clamping and rebuilds the matrix.
        transformHandler.setZoom(savedState.translateX, savedState.translateY, savedState.scale);
        this.setDrawingColor(savedState.colorValue);
        this.setDrawingBgColor(savedState.bgColor);
        this.setDrawingAlpha(savedState.alpha);
        this.setColorize(savedState.colorize);
    }

    /**
     * Field initializers, including textureDrawable, run after super returns, so getResources is
     * usable in them.
     */
    public PaintBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        textureDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

        srcPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        srcPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));

        dstInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        dstInPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

        dstOutPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        dstOutPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

        // Bitmap-backed history on API 11 and later; the stub below that.
        historyManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new BitmapHistoryManager() : new StubHistoryManager();

        // The handler list holds only smoothTouchHandler.
        touchHandlers = new TouchHandler[]{smoothTouchHandler};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a brush the event goes to the default View handling.
        skipUpdate = false;
        if (brush == null) {
            return super.onTouchEvent(event);
        } else {
            int action;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                action = event.getActionMasked();
            } else {
                action = event.getAction() & MotionEvent.ACTION_MASK;
            }
            // A new gesture forgets the handler that claimed the previous one.
            if (action == MotionEvent.ACTION_DOWN) {
                activeTouchHandler = null;
            }
            if (activeTouchHandler != null) {
                return activeTouchHandler.onTouch(action, event);
            }
            for (TouchHandler handler : touchHandlers) {
                // A handler returning true claims the rest of the gesture; the stroke in progress
                // is wiped from the snapshot and repainted away.
                if (handler.onTouch(action, event)) {
                    activeTouchHandler = handler;
                    // Remove any changes to screen coordinates if handler is claiming the action
                    clearSnapshotRect(pendingRect);
                    invalidateRegion(pendingRect);
                    return true;
                }
            }
            // Returns true with a brush, so the view keeps receiving the whole gesture.
            return true;
        }
    }

    /**
     * Subclass that repaints the pending stroke area when a tap is cancelled, because drawContent
     * hides the snapshot while a tap is pending.
     */
    private final TransformTouchHandler transformHandler = new TransformTouchHandler(this) {

        @Override
        protected void onTapCancelled() {
            super.onTapCancelled();
            invalidateRegion(pendingRect);
        }

    };

    /**
     * Receives raw events, calls addPoint at stroke start, addTimedPoint as points arrive and
     * finishStroke at the end; it is built with inverseMatrix.
     */
    private TouchStrokeHandler smoothStroke = new PathSmoother(inverseMatrix) {
        // Path distance at which the next dab goes; it grows by spacing times the speed
        // adjustment.
        private float travelled;
        // Filled by samplePoint as x, y and a speed value.
        private float[] sample = new float[3];

        @Override
        protected void addPoint(float startX, float startY) {
            travelled = 0;
            startStrokeAt(startX, startY);
        }

        @Override
        protected void addTimedPoint(float pointX, float pointY, float time) {
            Brush brush = PaintBoard.this.brush;
            updateStrokeRect();

            // Draws a dab at each sample position samplePoint reports for the travelled distance.
            // The sample at distance 0 is skipped, so the first dab falls one spacing step into
            // the path.
            while (samplePoint(travelled, sample)) {
                float x = sample[0];
                float y = sample[1];
                float speed = sample[2];

                float adjust = 1.0f;
                float alpha = 1.0f;
                if (brush.lineEndSpeedLength > 0.0f) {
                    // The sample's third value is compared with maxSpeed. Values above it clamp
                    // to 1 and map to the lineEnd scales. Values below it move toward unscaled
                    // size and alpha.
                    if (speed > maxSpeed) {
                        speed = 1.0f;
                    } else {
                        // With maxSpeed 2, a speed of 1 gives 0.5, and a size scale of 0.4 then
                        // gives adjust 0.7.
                        speed = speed / maxSpeed;
                    }

                    adjust = brush.lineEndSizeScale + (1.0f - speed) * (1.0f - brush.lineEndSizeScale);
                    alpha = brush.lineEndAlphaScale + (1.0f - speed) * (1.0f - brush.lineEndAlphaScale);
                }

                if (travelled > 0) {
                    ++dabCount;

                    // Each sample is mapped from view to content coordinates through the zoom
                    // inverse before drawing.
                    float[] pos = transformHandler.mapToContent(x, y);

                    drawDab(pos[0], pos[1], adjust, alpha);
                }
                // Spacing shrinks with adjust, so faster, thinner parts of the stroke get closer
                // dabs.
                travelled += spacing * adjust;
            }
            commitStroke();
        }

        @Override
        protected void finishStroke() {
            rampPressureDown();
            onTouchUpState();
        }
    };

    /**
     * Outside trace mode, every event goes to the smoother. It returns false, so it never becomes
     * the active handler and sees each event through the handler loop.
     */
    private TouchHandler smoothTouchHandler = new TouchHandler() {
        @Override
        public boolean onTouch(int action, MotionEvent event) {
            if (!brush.traceMode) {
                smoothStroke.onTouchEvent(event);
            }
            return false;
        }
    };

    /**
     * Trace mode only: down, up, cancel and move map to the pointer methods.
     */
    private TouchHandler rawTouchHandler = new TouchHandler() {
        @Override
        public boolean onTouch(int action, MotionEvent event) {
            if (brush.traceMode) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        onPointerDown(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        onPointerUp(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float tx = event.getX();
                        final float ty = event.getY();
                        final int history = event.getHistorySize();
                        // Batched historical samples are replayed oldest first before the current
                        // position, so fast moves keep every point.
                        for (int i = 0; i < history; ++i) {
                            onPointerMove(event.getHistoricalX(i), event.getHistoricalY(i), event
                                    .getHistoricalEventTime(i)
                                    - event.getDownTime());
                        }
                        onPointerMove(tx, ty, event.getEventTime() - event.getDownTime());
                        break;
                }
            }
            return false;
        }
    };
    /**
     * Checked in order by onTouchEvent until one claims the gesture.
     */
    private TouchHandler[] touchHandlers;

    /**
     * Event to methods for zoom and pan handling.
     */
    private static class TransformTouchHandler implements TouchHandler {

        /**
         * Long-press and tap timeouts are read once when the class loads.
         */
        private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        private static final int tapTimeout = ViewConfiguration.getTapTimeout();
        /**
         * The squared slop lets the drag check skip a square root.
         */
        private final int touchSlopSquared;
        private final PaintBoard owner;
        /**
         * When set, moves report onMove with the color under the finger and up reports
         * onPointerUp; cleared at gesture end.
         */
        private boolean multiTouch;

        /**
         * Set by onScaleBegin once a pinch is allowed to start.
         */
        private boolean scaling;
        /**
         * True from down until the finger leaves the slop or the gesture ends.
         */
        private boolean tapCandidate;
        /**
         * Set when the long-press message fires; blocks the tap on up.
         */
        private boolean longPressed;
        private float downX;
        private float downY;
        /**
         * -10000 marks no current touch.
         */
        private float lastEventX = -10000, lastEventY = -10000;

        /**
         * Message 0 is posted for down time plus tap and long-press timeouts; it is removed when
         * the drag leaves the slop or the gesture ends.
         */
        private final Handler longPressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    longPressed = true;
                    if (callback != null && tapCandidate) {
                        callback.onLongPress();
                    }
                }
            }
        };

        /**
         * mapToContent returns mappedPoint itself, so callers must read it before the next call.
         */
        private float[] touchPoint = new float[2];
        private float[] mappedPoint = new float[2];

        private Matrix scaleMatrix = new Matrix();
        private Matrix inverseScaleMatrix = new Matrix();

        // Handles scale events.
        private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            private float lastFocusX;
            private float lastFocusY;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The focus is recorded even when the pinch is refused, so later pans start from
                // it.
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                // A pinch starts only while the first finger is still within the slop or a pinch
                // is already running.
                if (!scaling && !tapCandidate) {
                    return false;
                }
                scaling = true;
                if (callback == null) {
                    return true;
                }
                callback.onScaleBegin(getScale());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                // Focus movement pans the view, so two fingers can pan and zoom at once.
                boolean matrixDirty = zoomState.pan(focusX - lastFocusX, focusY - lastFocusY);
                boolean zoomed = false;
                // Changes within 1 percent are ignored; returning false makes ScaleGestureDetector
                // keep accumulating the factor until it passes this band.
                if (scaleFactor < 0.99f || scaleFactor > 1.01f) {
                    zoomed = true;
                    matrixDirty |= zoomState.zoom(scaleFactor, focusX, focusY);

                }
                if (matrixDirty) {
                    updateMatrix();
                }
                if (callback != null) {
                    callback.onScale(getScale());
                }
                owner.invalidate();
                lastFocusX = focusX;
                lastFocusY = focusY;
                return zoomed;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (callback != null) {
                    callback.onScaleEnd();
                }
            }

        };

        /**
         * Receives tap, long-press, move and scale events; may be null.
         */
        private GestureCallback callback;

        /**
         * Sets callbacks for handling events.
         */
        public void setCallback(GestureCallback callback) {
            this.callback = callback;
        }

        /**
         * Pan is kept at or below 0 and at or above content size times (1 - scale), so with scale
         * 2 and width 1000 the x pan stays between -1000 and 0.
         */
        private static class ZoomState {

            private final float minScale;
            private final float maxScale;

            private float scale;
            private float panX, panY;
            private float contentWidth, contentHeight;

            public ZoomState(float minScale, float maxScale) {
                this.minScale = minScale;
                this.maxScale = maxScale;
                reset();
            }

            public void setBounds(float width, float height) {
                contentWidth = width;
                contentHeight = height;
            }

            public void reset() {
                panX = panY = 0;
                scale = 1.0f;
            }

            private float clampX(float value) {
                return Math.max(Math.min(value, 0), contentWidth * (1 - scale));
            }

            private float clampY(float value) {
                return Math.max(Math.min(value, 0), contentHeight * (1 - scale));
            }

            private float clampScale(float value) {
                return Math.max(Math.min(value, maxScale), minScale);
            }

            /**
             * Pans by the given delta, clamped to the content bounds.
             */
            public boolean pan(float panDeltaX, float panDeltaY) {
                // Returns whether the clamped pan changed, so callers update the matrix only when
                // needed.
                return applyPan(panX + panDeltaX, panY + panDeltaY);
            }

            private boolean applyPan(float newPanX, float newPanY) {
                newPanX = clampX(newPanX);
                newPanY = clampY(newPanY);
                if (panX != newPanX || panY != newPanY) {
                    panX = newPanX;
                    panY = newPanY;

                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Zooms around the focus point, clamping scale and pan.
             */
            public boolean zoom(float scaleDelta, float zoomX, float zoomY) {
                // Scales about the focus point: pan 0, focus 100 and scale 1 to 2 give pan -100,
                // so content point 100 stays at screen 100, before clamping.
                float newScale = clampScale(scale * scaleDelta);
                if (scale == newScale) {
                    return false;
                }
                float factor = newScale / scale;
                scale = newScale;
                panX = clampX((panX - zoomX) * factor + zoomX);
                panY = clampY((panY - zoomY) * factor + zoomY);
                return true;
            }

        }

        /**
         * Zoom is limited to 1x to 5x.
         */
        private ZoomState zoomState = new ZoomState(1.0f, 5.0f);

        public TransformTouchHandler(PaintBoard owner) {
            this.owner = owner;
            int touchSlop = ViewConfiguration.get(owner.getContext()).getScaledTouchSlop();
            this.touchSlopSquared = touchSlop * touchSlop;
        }

        /**
         * Sets the content bounds.
         */
        public void setBounds(int width, int height) {
            // Stores the content size the pan limits use.
            zoomState.setBounds(width, height);
        }

        /**
         * Process a touch event.
         */
        public boolean onTouch(int action, MotionEvent event) {
            // Down is ignored while multiTouch is set. State is reset on up or cancel before the
            // return, so there only a tap accepted by onTap claims the gesture; otherwise a long
            // press or multitouch claims it.
            boolean handled = false;
            lastEventX = event.getX();
            lastEventY = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!multiTouch) {
                        downX = event.getX();
                        downY = event.getY();
                        tapCandidate = true;
                        scaling = false;
                        longPressed = false;
                        longPressHandler.removeMessages(0);
                        longPressHandler.sendEmptyMessageAtTime(0, event.getDownTime() + tapTimeout + longPressTimeout);
                    }
                    handled = false;
                    // pass to callback but don't handle
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (multiTouch) {
                        if (callback != null) {
                            // Reports the composite color under the last touch, mapped to content
                            // coordinates.
                            float[] pos = mapToContent(lastEventX, lastEventY);
                            callback.onMove(lastEventX, lastEventY, owner.compositeColorAt((int) pos[0], (int) pos[1]));
                        }
                    } else if (tapCandidate) {
                        // Cancel tap and long press if drag exceeds threshold
                        int moveX = (int) (lastEventX - downX);
                        int moveY = (int) (lastEventY - downY);
                        if (moveX * moveX + moveY * moveY > touchSlopSquared) {
                            tapCandidate = false;
                            longPressHandler.removeMessages(0);
                            // onTapCancelled runs once per gesture, the first time the drag leaves the
                            // slop.
                            onTapCancelled();
                        }
                    }
                    handled = false; // pass to callback but don't handle
                    break;
                case MotionEvent.ACTION_UP:
                    if (multiTouch) {
                        if (callback != null) {
                            callback.onPointerUp();
                        }
                    } else {
                        if (tapCandidate && !longPressed && callback != null) {
                            handled = callback.onTap();
                        }
                    }
            }
            // The gesture's end resets multiTouch and the tap state.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                multiTouch = false;
                resetTouch();
            }
            return handled || longPressed || multiTouch;
        }

        private void resetTouch() {
            // Drops the pending long press and marks no current touch.
            longPressHandler.removeMessages(0);
            tapCandidate = false;
            longPressed = false;
            lastEventX = lastEventY = -10000;
        }

        /**
         * Maps touch coordinates to content coordinates.
         */
        public float[] mapToContent(float touchX, float touchY) {
            // Maps view coordinates through the inverse zoom matrix into content coordinates.
            touchPoint[0] = touchX;
            touchPoint[1] = touchY;
            inverseScaleMatrix.mapPoints(mappedPoint, touchPoint);
            return mappedPoint;
        }

        /**
         * Sets scaling matrix (e.g. to keep in sync with the current bitmap scaling matrix).
         */
        public void setMatrix(Matrix matrix) {
            // Only the forward matrix is replaced; the inverse keeps its last computed value.
            scaleMatrix.set(matrix);
        }

        /**
         * Concatenates matrix onto canvas.
         */
        public void concatTo(Canvas canvas) {
            canvas.concat(scaleMatrix);
        }

        /**
         * Returns whether a tap is still possible for the current touch.
         */
        private boolean isTapPending() {
            // Lets drawContent hide ink while a touch may still be a tap.
            return tapCandidate;
        }

        /**
         * Zoom back to 100%.
         */
        public void reset() {
            // Returns pan, scale and both matrices to identity.
            zoomState.reset();
            scaleMatrix.reset();
            inverseScaleMatrix.reset();
        }

        private void updateMatrix() {
            // Translate then preScale gives view = pan + scale times content; scale 2 and pan -100
            // put content 100 at view 100.
            scaleMatrix.setTranslate(zoomState.panX, zoomState.panY);
            scaleMatrix.preScale(zoomState.scale, zoomState.scale);
            scaleMatrix.invert(inverseScaleMatrix); // Keep scale matrix synced with inverse
        }

        /**
         * Invoked when a drag exceeds the touch slop.
         */
        protected void onTapCancelled() {
        }

        /**
         * Maps a set of rectangle points <I>in place</I> using the canvas matrix.
         */
        public void mapRect(RectF rect) {
            // Changes the given rect in place, from content to view coordinates.
            scaleMatrix.mapRect(rect);
        }

        public float getTranslateX() {
            return zoomState.panX;
        }

        public float getTranslateY() {
            return zoomState.panY;
        }

        public float getScale() {
            return zoomState.scale;
        }

        public void setZoom(float translateX, float translateY, float scale) {
            // Values are stored without clamping to the zoom limits.
            zoomState.panX = translateX;
            zoomState.panY = translateY;
            zoomState.scale = scale;
            updateMatrix();
        }
    }

    /**
     * Processes touch events.
     */
    private static interface TouchHandler {

        /**
         * Returns true to claim the rest of the gesture.
         */
        boolean onTouch(int action, MotionEvent event);

    }

    /**
     * Callbacks for various events from the {@link TransformTouchHandler}.
     */
    public static interface GestureCallback {
        public void onPointerUp();

        public void onScaleBegin(float scale);

        public void onMove(float x, float y, int color);

        public void onScale(float scale);

        public void onScaleEnd();

        public void onLongPress();

        public boolean onTap();
    }

    public void setGestureCallback(final GestureCallback callback) {
        // Forwards gesture events to the caller.
        transformHandler.setCallback(callback);
    }

    // ----------------------------------------------------------------------
    // utility functions

    private int findBestOffset(int x, int y, float straightness, int prevOffset) {
        // Scores up to 16 directions, starting from the previous one, by color distance, a small
        // random amount and a turn penalty, and keeps the cheapest. The limit starts at 4, so any
        // non-transparent sample beats it. If all are transparent it returns prevOffset, or 0 on
        // the first step.
        final int hitColor = backgroundColorAt(x, y);
        // score each of the 16 directions by how well the background color matches and by how far it turns
        // away from the previous direction

        if (prevOffset < 0) {
            prevOffset = 0;
            // reset momentum
            straightness = 0; // 0 means no preference to continue in
            // same direction
        }

        int candidate = prevOffset;
        float costThreshold = 4f;

        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        for (int offset = 0; offset < 16; ++offset) {
            int i = (offset + prevOffset) % 16;

            // The penalty is indexed by how far the direction turns from the previous one, so with
            // straightness 1 a reversal costs an extra 1.0.
            float turnPenalty = FALLOFF_TABLE[offset] * straightness;

            // skip directions that land on the same pixel offset as the previous one
            int stampX = (int) stepX[i];
            int stampY = (int) stepY[i];
            // Neighboring directions that round to the same pixel as the last one tested are
            // skipped.
            if (stampX == lastX && stampY == lastY) {
                continue;
            }
            lastX = stampX;
            lastY = stampY;

            // test color at offset
            int color = backgroundColorAt(x + stampX, y + stampY);
            if (Color.alpha(color) <= 0) {
                // transparent, skip
                continue;
            }
            // find best candidate for next offset
            float difference = colorDistance(color, hitColor);
            float cost = difference + random.nextFloat() * 0.1f + turnPenalty;

            if (cost < costThreshold) {
                costThreshold = cost;
                candidate = i;
            }
        }
        return candidate;
    }

    private static float colorDistance(int color, int hitColor) {
        // Sum of absolute channel differences over 255, from 0 to 3; white against black gives 3.
        // Alpha is ignored.
        float difference = Math.abs(Color.red(color) - Color.red(hitColor)) + Math.abs(Color.green(color) -
                Color.green(hitColor)) + Math.abs(Color.blue(color) - Color.blue(hitColor));
        return difference / 255;
    }

    private static void lerpPoint(PointF point, PointF target, float p) {
        // Moves point toward target by fraction p, in place.
        point.x = point.x + (target.x - point.x) * p;
        point.y = point.y + (target.y - point.y) * p;
    }

    private static float pointDistance(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.hypot(dx, dy);
    }

    // 1 - cos(cycle * 2 * pi)
    private static float raisedCosine(float cycle) {
        // Ranges 0 to 2, for example 0.25 gives 1 and 0.5 gives 2.
        return (float) ((Math.cos(cycle * 6.2831855f) - 1) * -1);
    }

    private static float sinWave(float cycle) {
        // For example -0.25 gives 1 and 0.25 gives -1.
        return (float) (Math.sin(cycle * 6.2831855f));
    }

    private static Bitmap loadBrushBitmap(Resources resources, int id, int width, int height, int offset) {
        // load stamp sample image
        Bitmap mask = BitmapFactory.decodeResource(resources, id);
        if (mask == null) {
            return null;
        }
        // pad the stamp by offset on each side so scaling and rotation do not crop it
        Bitmap stamp = Bitmap.createBitmap(offset * 2 + width, offset * 2 + height, Config.ARGB_8888);
        // add translated mask

        Canvas canvas = new Canvas(stamp);
        // The mask is scaled into a width by height square inset by offset, for example width 26
        // and offset 7 give a 40 by 40 bitmap.
        canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), new Rect(offset, offset, offset +
                width, offset + height), null);
        // The canvas lets go of the stamp so the stamp is not tied to a drawing canvas.
        canvas.setBitmap(placeholderBitmap); // release the stamp from the canvas
        if (mask == stamp) {
            return stamp;
        }

        // no longer need to keep loaded image, only scaled result
        mask.recycle();
        return stamp;
    }

    // step vectors for auto strokes, scaled by the joint pitch
    private float[] stepX = new float[16];
    /**
     * Shares the table index with the direction costs in findBestOffset.
     */
    private float[] stepY = new float[16];
    /**
     * One generator drives spread, angle jitter, mask choice, color jitter and auto-stroke
     * placement.
     */
    private Random random = new Random();
    /**
     * Reused for HSV conversion so jitter creates no arrays.
     */
    private float[] hsvTemp = new float[3];

    private int jitterColor(final int color) {
        if (!hasColorJitter) {
            return color;
        }
        // jitter with uniform distribution
        float hueAdjust = (random.nextFloat() - 0.5f) * 360f * brush.jitterHue;
        float saturationAdjust = (random.nextFloat() - 0.5f) * brush.jitterSaturation;
        float brightnessAdjust = (random.nextFloat() - 0.5f) * brush.jitterBrightness;

        float[] hsv = hsvTemp;
        Color.colorToHSV(color, hsv);

        float hue = hsv[0];
        float saturation = hsv[1];
        float brightness = hsv[2];

        hue += hueAdjust;
        saturation += saturationAdjust;
        brightness += brightnessAdjust;

        // Adding 360 before the modulo keeps hue positive for shifts down to -360 degrees.
        hsv[0] = (hue + 360f) % 360f;
        hsv[1] = saturation;
        hsv[2] = brightness;

        // HSVToColor pins out-of-range values and returns an opaque color.
        return Color.HSVToColor(hsv);
    }

    private Colorize colorize;

    /**
     * Set {@link Colorize} instance to apply brush color adjustments.
     */
    public void setColorize(Colorize colorize) {
        // Maps sampled and jittered colors before use; null means colors pass through unchanged.
        this.colorize = colorize;
    }

    public Colorize getColorize() {
        return colorize;
    }

    private int colorizeValue(int color) {
        // Applies the colorize mapping when one is set.
        return colorize != null ? colorize.mapColor(color) : color;
    }

    // 背景颜色
    private int backgroundColorAt(float x, float y) {
        // Callers check backgroundBitmap first, so backgroundRect is not null here. Outside the
        // image the background color is returned; inside, the point is shifted by the image
        // offset.
        Bitmap bgImage = backgroundBitmap;
        RectF rect = backgroundRect;
        if (!rect.contains(x, y)) {
            return bgColor; // return background color rather than use a bitmap
        }
        int background = bgColor;
        try {
            // use bitmap relative to canvas
            background = bgImage.getPixel((int) (x - rect.left), (int) (y - rect.top));
        } catch (Exception ex) {
            Log.e(TAG, "getBackgroundPixelColor e:" + ex);
        }
        return background;
    }

    private int compositeColorAt(int x, int y) {
        // Samples the background at the given point without the centering offset, then puts the
        // foreground pixel over it by its alpha.
        int background = bgColor;
        if (backgroundBitmap != null) {
            try {
                background = backgroundBitmap.getPixel(x, y);
            } catch (Exception ex) {
                Log.e(TAG, "e:" + ex);
            }
        }
        int backRed = Color.red(background);
        int backGreen = Color.green(background);
        int backBlue = Color.blue(background);

        int width = foregroundBitmap.getWidth();
        int height = foregroundBitmap.getHeight();
        // Only the upper bound is clamped, to the last row and column.
        int foreColor = foregroundBitmap.getPixel(x >= width ? width - 1 : x, y >= height ? height - 1 : y);

        int alpha = Color.alpha(foreColor);

        int red = Color.red(foreColor);
        int green = Color.green(foreColor);
        int blue = Color.blue(foreColor);

        int inverseAlpha = 255 - alpha;
        // Foreground 0 over background 255 at alpha 128 gives (255 * 127) / 255 = 127.
        backRed = (backRed * inverseAlpha + red * alpha) / 255;
        backGreen = (backGreen * inverseAlpha + green * alpha) / 255;
        backBlue = (backBlue * inverseAlpha + blue * alpha) / 255;

        return Color.argb(255, backRed, backGreen, backBlue);
    }

    /**
     * Tiled across the alpha mask in setBitmap; its repeat tile mode is set in the constructor.
     */
    private BitmapDrawable textureDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource
            (getResources(), R.drawable.texture));
}
