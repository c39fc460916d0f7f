/*
 * Interactive coloring view that displays a mask bitmap while fills, brush strokes and erasing go
 * into a separate image bitmap through a shared Canvas. Every touch is first passed to an optional
 * outside listener. After that it goes to the PaintBoard while a brush mode is drawing, or, on
 * finger lift in fill or erase mode, to a FloodFill run over the mask; that fill's onFilled
 * callback records history and repaints the changed region. A long press grows a color-picker
 * circle, and releasing it hands the color under the finger to the ViewCallback. setPaintBoard and
 * setButtons must run before setBitmaps, which uses the PaintBoard, its HistoryManager and all
 * three buttons.
 */
package com.ixtafen.common.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ixtafen.common.FloodFill;
import com.ixtafen.common.R;
import com.ixtafen.common.ViewCallback;
import com.ixtafen.common.util.AppUtils;
import com.ixtafen.common.util.Containers;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.util.MathUtils;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.HistoryManager;
import com.ixtafen.paintboard.PaintBoard;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

/**
 * Receives fill results through onFilled; the fill helper is built in setBitmaps with this view as
 * its listener.
 */
public class TintView extends TouchImageView implements FloodFill.FillListener {
    @SuppressWarnings("UnusedDeclaration")
    public enum Mode { COLOR, DRAW, ERASE}

    /**
     * 48 dp converted to pixels; the picker circle animates between 0 and this radius.
     */
    private static final float MAX_RADIUS = Resources.getSystem().getDisplayMetrics().density * 48;//圆的半径
    private static final int CURSOR_OUTLINE_COLOR = Color.parseColor("#88ffffff");//圆的描边颜色

    /**
     * The four edge neighbors come before the diagonals, so the boundary search in onTouch takes a
     * straight step when both would qualify.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static final int[][] NEIGHBOR_OFFSETS = {//近邻偏移
            {0, 1},
            {0, -1},
            {-1, 0},
            {1, 0},
            // corners
            {1, 1},
            {1, -1},
            {-1, 1},
            {-1, -1},
    };

    /**
     * Outside listener; onTouch forwards every event to it first but ignores its return value,
     * because the internal listener stays installed on the superclass.
     */
    private OnTouchListener userTouchListener;

    private float[] tmpPoint = new float[2];//临时点的数组
    private Matrix tmpMatrix = new Matrix();//临时矩阵
    private PointF touchPoint = new PointF();//点击的点存放容器
    /**
     * Palette colors loaded in the constructor; when pickFromImage is false only these can be
     * picked.
     */
    private Set<Integer> knownColors = Containers.newHashSet();//已知的色集合

    private Bitmap imageBitmap;//图像位图
    private Bitmap maskBitmap;//抠图（蒙板）位图
    private Canvas canvas = new Canvas();

    private Paint cursorPaint;//绘图时的指示画笔
    private ViewCallback listener;//回调

    private int lastColor;//最后的颜色
    private int color;
    /**
     * When true the picker accepts any image color except transparent and white; when false it
     * accepts only knownColors, and taps still landing on a boundary are not filled.
     */
    private boolean pickFromImage = true;//是否从图像中拾取

    /**
     * Set when performLongClick starts the picker animation, cleared on the lift that delivers the
     * color.
     */
    private boolean longPressed;
    private boolean animating;//是否在做动画
    private boolean drawing;//是否正在绘图
    /**
     * When set, a fill runs even if the touched mask color already equals the fill color.
     */
    private boolean forceRefill;//强制重绘

    /**
     * Written by the animator's update listener and read by onDraw.
     */
    private float cursorRadius;//指示器的半径
    private ValueAnimator animator;//值渐变动画

    private PaintBoard paintBoard;//画板
    private HistoryManager historyManager;//保存历史的管理器
    private FloodFill fillHelper;//油漆桶工具
    private View undoButton, saveButton, redoButton;//撤销，保存，重做 按钮
    private Mode mode = Mode.COLOR;//模式：填色、绘图、擦除

    /**
     * Installs the internal touch listener on the superclass, caps zoom at 9, wires the cursor
     * animator and fills knownColors from resource arrays.
     */
    public TintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTouchListener(touchListener);
        setMaxZoom(9);

        // The animating flag mirrors the animator's lifecycle so touch handling and onDraw know an
        // animation is running; each update stores the radius and redraws.
        animator = ObjectAnimator.ofFloat(0, MAX_RADIUS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cursorRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Only the lengths of these two arrays are used, as counts of the numbered gradient_colorN
        // and color_setN arrays.
        TypedArray array = getResources().obtainTypedArray(R.array.gradient_color);
        int gradients = array.length();
        array.recycle();
        array = getResources().obtainTypedArray(R.array.color_set);
        int color_sets = array.length();
        array.recycle();

        array = getResources().obtainTypedArray(R.array.default_recent_used_colors);
        for(int i = 0; i < array.length(); i++) {
            knownColors.add(array.getColor(i, Color.TRANSPARENT));
        }
        array.recycle();

        // Numbered arrays start at 1: with 5 gradients and 3 color sets, gradient_color1..5 and
        // color_set1..3 are read. Duplicates collapse in the set, and a slot without a color adds
        // TRANSPARENT.
        for(int i = 1; i <= gradients; i++) {
            int id = getResources().getIdentifier("gradient_color" + i, "array", context.getPackageName());
            array = getResources().obtainTypedArray(id);
            for(int j = 0; j < array.length(); j++) {
                knownColors.add(array.getColor(j, Color.TRANSPARENT));
            }
            array.recycle();

            if (i <= color_sets) {
                id = getResources().getIdentifier("color_set" + i, "array", context.getPackageName());
                array = getResources().obtainTypedArray(id);
                for(int j = 0; j < array.length(); j++) {
                    knownColors.add(array.getColor(j, Color.TRANSPARENT));
                }
                array.recycle();
            }
        }
    }

    /**
     * Stores the listener instead of replacing the internal one, which calls it first on every
     * event.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.userTouchListener = l;
    }

    /**
     * Must precede setBitmaps. Each history change re-enables undo and save and disables redo, and
     * each zoom or pan matrix change is copied to the board so strokes line up with the image.
     */
    public void setPaintBoard(final PaintBoard paintBoard) {
        this.paintBoard = paintBoard;
        historyManager = paintBoard.getHistoryManager();
        paintBoard.setUndoListener(new PaintBoard.UndoListener() {
            @Override
            public void onUndoChanged() {
                undoButton.setEnabled(true);
                saveButton.setEnabled(true);
                redoButton.setEnabled(false);
            }
        });
        setOnMatrixChangeListener(new ZoomController.OnMatrixChangeListener() {
            @Override
            public void onMatrixChanged(Matrix matrix, boolean inProcess) {
                paintBoard.setMatrix(matrix);
            }
        });
    }

    private boolean isInBounds(int[] p) {
        return p[0] >= 0 && p[0] < imageBitmap.getWidth() && p[1] >= 0 && p[1] < imageBitmap.getHeight();
    }

    /**
     * Keeps the mask and swaps in a new blank ARGB_8888 image of the same size, without rebasing
     * history.
     */
    public void reset() {
        setBitmaps(maskBitmap, Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888), false);
    }

    /**
     * Order matters: setImageBitmap binds the shared canvas and the PaintBoard to the image before
     * FloodFill is built around that canvas, and only the mask goes to the superclass for display.
     */
    public void setBitmaps(Bitmap mask, Bitmap image, boolean reIndexHistory) {
        setImageBitmap(image);
        if(reIndexHistory) {
            paintBoard.getHistoryManager().reset(HistoryManager.ResetType.REBASE);
        }
        fillHelper = new FloodFill(mask, this, canvas);
        maskBitmap = mask;
        super.setImageBitmap(mask);

        // The history limit is the larger of five mask sizes and the smaller of free heap or 40%
        // of the memory class. With a 64 MB class and 20 MB in use that is min(44 MB, 25.6 MB) =
        // 25.6 MB, unless five mask sizes exceed it.
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        long usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        int maxMem = manager.getMemoryClass() * 1024 * 1024;

        long maxSize = Math.max(AppUtils.getBitmapSize(mask) * 5L, (int) Math.min(maxMem - usedMem, maxMem * 0.4f));
        historyManager.setMemoryLimit(maxSize);
        Logger.info("history setMaxBytes:" + (maxSize / 1024f / 1024f) + "mb");

        // New bitmaps start with nothing to undo, redo or save.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveButton.setEnabled(false);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
        canvas.setBitmap(bitmap);
        paintBoard.setBitmap(bitmap);
    }

    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }


    public void setBrush(Brush brush) {
        setMode(Mode.DRAW);
        paintBoard.setBrush(brush);
    }

    public void setButtons(View undoButton, View redoButton, View saveButton) {
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        this.saveButton = saveButton;
    }

    /**
     * ERASE installs the default brush through setBrush, which switches to DRAW first (clearing
     * forceRefill) unless already there, before this method sets ERASE. Single-finger panning
     * stays on only in COLOR mode, leaving single-finger touches to the brush.
     */
    public void setMode(Mode mode) {
        if(this.mode == mode) {
            return;
        }

        if(mode == Mode.ERASE) {
            setBrush(Brush.getDefaultBrush(getContext()));
        } else if(mode == Mode.DRAW) {
            forceRefill = false;
        }
        this.mode = mode;
        setSingleFingerDragEnable(mode == Mode.COLOR);
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * True while something can be undone or the history manager reports overflow.
     */
    public boolean hasPendingHistory() {
        return historyManager.canUndo() || historyManager.isOverflowed();
    }

    /**
     * Writes the image as a full-size PNG, then a scaled thumbnail PNG; afterwards both bitmaps
     * are recycled and nulled, so setBitmaps is needed before the view can draw or save again. IO
     * errors are printed and both streams are closed.
     */
    public void saveImages(File full, File thumb, int thumbWidth) {
        BufferedOutputStream osFull = null;
        BufferedOutputStream osThumb = null;
        try {
            Bitmap thumbBitmap;

            /* full */
            osFull = new BufferedOutputStream(new FileOutputStream(full));
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, osFull);

            osThumb = new BufferedOutputStream(new FileOutputStream(thumb));
            // The mask is drawn onto the image only after the full PNG is written, so only the
            // thumbnail shows it.
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            maskBitmap.recycle();
            maskBitmap = null;

            // Height keeps the aspect ratio in integer math: a 1000x1500 image at width 200 gives
            // 200 * 1500 / 1000 = 300.
            thumbBitmap = Bitmap.createScaledBitmap(imageBitmap, thumbWidth, thumbWidth * imageBitmap.getHeight() / imageBitmap.getWidth(), false);
            imageBitmap.recycle();
            imageBitmap = null;
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, osThumb);
            thumbBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(osFull);
            AppUtils.closeQuietly(osThumb);
        }
    }

    /**
     * Opens the picker only outside ERASE and when this gesture's pick found a color other than
     * transparent or white; the radius animates from 0 to MAX_RADIUS with overshoot.
     */
    @Override
    public boolean performLongClick() {
        if (mode != Mode.ERASE && lastColor != Color.TRANSPARENT && lastColor != Color.WHITE) {
            animator.cancel();
            animator.setInterpolator(new OvershootInterpolator());
            animator.setFloatValues(0, MAX_RADIUS);
            animator.start();
            longPressed = true;
        }
        return super.performLongClick();
    }

    /**
     * Only a real change updates the board's drawing alpha, mapping 0-255 to 0-1 (alpha 128 gives
     * about 0.5); the board may still be null before setPaintBoard.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            if(paintBoard != null) {
                paintBoard.setDrawingAlpha(Color.alpha(color) / 255f);
            }
            Logger.debug("TintView setColor: #" + Integer.toHexString(color).toUpperCase());
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Internal dispatcher. active latches once the inherited zooming, dragging or long-press flag
     * turns on and is cleared at the end of ACTION_UP handling, so a gesture that turned into zoom
     * or pan does not fill.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        boolean active;
        float minScale, maxScale;
        float brushSize, scaledSize;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (userTouchListener != null) {
                userTouchListener.onTouch(TintView.this, event);
            }

            boolean wasActive = active;
            if (!active) {
                active = zooming || dragging || longPressing;
            }

            // When a zoom, pan or long press begins in the middle of a stroke, the board's
            // snapshot is cleared.
            if (drawing && active && !wasActive) {
                paintBoard.clearSnapshot();
                Logger.debug("clearDrawLayer");
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press restarts picking from transparent, so a long press reports only a
                    // color seen during this gesture.
                    lastColor = Color.TRANSPARENT;
                    pickColorAt(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While long-pressing, drawing stops and the picked color follows the finger;
                    // the redraw is skipped while the animator is already invalidating.
                    if (longPressing) {
                        drawing = false;
                        pickColorAt(event.getX(), event.getY());
                        if(!animating) {
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // shrink the picker cursor and hand over the picked color
                    if (longPressed) {
                        // Shrinks the circle with an anticipate curve, then delivers the picked
                        // color and makes it the fill color.
                        animator.cancel();
                        animator.setInterpolator(new AnticipateInterpolator());
                        animator.setFloatValues(MAX_RADIUS, 0);
                        animator.start();
                        if (listener != null) {
                            listener.accept(TintView.this, lastColor);
                        }
                        color = lastColor;
                        longPressed = false;
                    }
                    break;
            }
            touchPoint.set(event.getX(), event.getY());


            // Brush path: continue a stroke with one finger, or start one when no zoom, pan or
            // long press is active and a brush exists; COLOR mode never takes this path.
            if((drawing && event.getPointerCount() == 1 && mode != Mode.COLOR) ||
                    (!active && paintBoard.getBrush() != null && mode != Mode.COLOR)) {
                drawing = true;
                // Scale limits are cached on the first stroke.
                if(minScale == 0) {
                    minScale = getMinScale();
                    maxScale = getMaxScale();
                }
                brushSize = Brush.getInitialSize(paintBoard.getBrush());
                // Size at maximum zoom is brushSize times minScale / maxScale, e.g. 20 * 0.5 / 9 ≈
                // 1.1; the current zoom is mapped between the two sizes.
                scaledSize = brushSize * minScale / maxScale;

                paintBoard.setDrawingScaledSize((float) MathUtils.mapRange(getCurrentScale(), minScale, maxScale, brushSize, scaledSize));
                paintBoard.setDrawingColor(color);

                return paintBoard.onTouchEvent(event);
            }
            // Reached in COLOR mode, with several fingers in a stroke, or while a zoom, pan or
            // long press is active.
            drawing = false;

            // A fill runs only on lift, outside DRAW mode, for a plain tap, and while the cursor
            // is not animating.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (mode != Mode.DRAW && !active && !animating) {
                    int[] p = toImageCoords(event.getX(), event.getY());

                    if (isInBounds(p)) {
                        // Fill decisions read the mask, not the painted image.
                        int touchColor = maskBitmap.getPixel(p[0], p[1]);

                        // a boundary was hit: look for a fillable pixel nearby
                        if (FloodFill.isBoundaryColor(touchColor)) {
                            // Searches rings at 4, 8, 12 and 16 pixels in eight directions; a tap
                            // at (100,100) first tries (100,104), (100,96), (96,100), (104,100),
                            // then the corners at distance 4. The first in-bounds non-boundary
                            // pixel with alpha ≤10 or ≥192 (any alpha in ERASE) replaces the tap
                            // point; if none is found the boundary pixel stays.
                            for (int outerOffset = 1; outerOffset < 5; outerOffset++) {
                                int newX = 0, newY = 0;
                                boolean found = false;
                                for (int i = 0; i < NEIGHBOR_OFFSETS.length; i++) {
                                    newX = p[0] + NEIGHBOR_OFFSETS[i][0] * 4 * outerOffset;
                                    newY = p[1] + NEIGHBOR_OFFSETS[i][1] * 4 * outerOffset;
                                    if (newX >= 0 && newY >= 0 && newX < maskBitmap.getWidth() && newY < maskBitmap.getHeight()) {
                                        int neighborColor = maskBitmap.getPixel(newX, newY);
                                        int alpha = Color.alpha(neighborColor);
                                        if ((neighborColor == Color.TRANSPARENT || alpha <= 10 || alpha >= 192 || mode == Mode.ERASE) && !FloodFill.isBoundaryColor(neighborColor)) {
                                            Logger.debug("modify pos " + Arrays.toString(p) + " " + Arrays.toString(new int[]{newX, newY}));
                                            p[0] = newX;
                                            p[1] = newY;
                                            touchColor = neighborColor;
                                            found = true;
                                            break;
                                        }
                                    }
                                }

                                if (found) {
                                    break;
                                }
                            }
                        }

                        int newColor;
                        if (mode == Mode.ERASE) {
                            newColor = Color.TRANSPARENT;
                        } else {
                            newColor = color;
                        }

                        // Semi-transparent mask pixels (alpha 11-191) are not filled except in
                        // ERASE.
                        int touchAlpha = Color.alpha(touchColor);
                        if (touchColor != Color.TRANSPARENT && touchAlpha > 10 && touchAlpha < 192 && mode != Mode.ERASE) {
                            return false;
                        }

                        // If the image pixel already has the chosen color, white is used instead,
                        // so a second tap with the same color clears the region.
                        if (newColor == imageBitmap.getPixel(p[0], p[1])) {
                            newColor = Color.WHITE;
                        }

                        // Compares against the mask color, not the image color; forceRefill
                        // bypasses the check.
                        if(forceRefill || touchColor != newColor) {
                            // With image picking off, a tap that still lands on a boundary is
                            // dropped.
                            if (!pickFromImage && FloodFill.isBoundaryColor(touchColor)) {
                                active = longPressed = false;
                                return false;
                            }

                            fillAt(p, newColor);
                            undoButton.setEnabled(true);
                            saveButton.setEnabled(true);
                            redoButton.setEnabled(false);
                        }
                    }
                }
                // Ends the gesture so the next ACTION_DOWN starts fresh.
                active = longPressed = false;
            }

            return false;
        }
    };

    /**
     * Leaves lastColor unchanged for out-of-bounds points or colors that don't qualify, so the
     * last good color survives as the finger moves.
     */
    private void pickColorAt(float x, float y) {
        int[] p = toImageCoords(x, y);

        if (isInBounds(p)) {
            int c = imageBitmap.getPixel(p[0], p[1]);

            if (lastColor != c) {
                if(pickFromImage) {
                    if (c != Color.TRANSPARENT && c != Color.WHITE) {
                        lastColor = c;
                        Logger.verbose("update lastColor #" + Integer.toHexString(lastColor).toUpperCase());
                    }
                } else if (knownColors.contains(c)) {
                    lastColor = c;
                    Logger.verbose("update lastColor #" + Integer.toHexString(lastColor).toUpperCase());
                }
            }
        }
    }

    /**
     * Inverts the current zoom/pan matrix to map view coordinates to bitmap pixels, dropping
     * fractions; the returned array is new each call.
     */
    private int[] toImageCoords(float x, float y) {
        tmpPoint[0] = x;
        tmpPoint[1] = y;
        getImageMatrix().invert(tmpMatrix);
        tmpMatrix.mapPoints(tmpPoint, tmpPoint);
        return new int[]{(int) tmpPoint[0], (int) tmpPoint[1]};
    }

    private RectF tmpRect = new RectF();
    /**
     * Maps a bitmap rectangle to view space in place; right and bottom are rounded up so partly
     * covered pixels are redrawn.
     */
    private Rect mapToView(Rect rect) {
        tmpRect.set(rect);
        getImageMatrix().mapRect(tmpRect, tmpRect);
        rect.set((int) tmpRect.left, (int) tmpRect.top, (int) Math.ceil(tmpRect.right), (int) Math.ceil(tmpRect.bottom));
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outline circle is 5% larger than the color circle so it shows as a thin ring, drawn
        // at the last raw touch point in view coordinates.
        if (animating || longPressing) {
            int[] p = {(int) touchPoint.x, (int) touchPoint.y};

            cursorPaint.setColor(CURSOR_OUTLINE_COLOR);
            canvas.drawCircle(p[0], p[1], cursorRadius * 1.05f, cursorPaint);
            cursorPaint.setColor(lastColor);
            canvas.drawCircle(p[0], p[1], cursorRadius, cursorPaint);
        }
    }

    /**
     * Undo enables redo; the undo button then shows whether more undo remains.
     */
    public void undo() {
        if (historyManager.canUndo()) {
            paintBoard.undo();
            redoButton.setEnabled(true);
        }
        undoButton.setEnabled(historyManager.canUndo());
    }

    /**
     * Redo enables undo and save; the redo button then shows whether more redo remains.
     */
    public void redo() {
        if (historyManager.canRedo()) {
            paintBoard.redo();
            undoButton.setEnabled(true);
            saveButton.setEnabled(true);
        }
        redoButton.setEnabled(historyManager.canRedo());
    }

    private void fillAt(int[] p, int color) {
        fillHelper.fill(color, p);
    }

    /**
     * FloodFill callback: the filled rect, in bitmap pixels, becomes a history entry and is mapped
     * to view space before the board is invalidated.
     */
    @Override
    public void onFilled(Rect rect) {
        paintBoard.recordHistoryRect(rect);
        paintBoard.invalidate(mapToView(rect));
    }

    /**
     * Uses historyManager, so it must be called after setPaintBoard.
     */
    public void setOnSaveListener(HistoryManager.DirtyListener listener) {
        historyManager.setDirtyListener(listener);
    }
}
