/*
 * Keeps a Matrix that scales and translates an image inside a view, driven by pinch and
 * single-finger touch input, and notifies the registered listeners when it changes. setSize must
 * come first: it creates the matrix and, unless fitting is turned off, calls fit, which picks the
 * fit scale, the zoom limits and the centered translation. Pinches rebuild the matrix from scale
 * and offset through applyMatrix, which centers the image or pins it to the view edges.
 * Single-finger drags translate the existing matrix directly, and clampTranslation writes the
 * result back into offsetX/offsetY so the next pinch starts from it. Listeners get inProcess true
 * during drags and false from applyMatrix.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixtafen.common.util.MathUtils;

import java.util.HashSet;
import java.util.Set;

public class ZoomController {

    public static interface OnMatrixChangeListener {
        void onMatrixChanged(Matrix matrix, boolean inProcess);
    }

    // fitting
    int viewWidth, viewHeight;
    /**
     * Image size in bitmap pixels; pinch math and clamping combine it with the current scale.
     */
    int imageWidth, imageHeight;
    /**
     * Translation applied after scaling, i.e. the view position of the image's top-left corner.
     */
    float offsetX, offsetY;

    // for fit
    float centerX, centerY;

    // input
    float scale = 1f;

    float initialScale = 1f;

    /**
     * Created by setSize and null before it.
     */
    Matrix matrix;
    boolean singleFingerDragEnabled = true;
    boolean fitOnResize = true;
    /**
     * A HashSet, so a listener added twice is notified once, in no fixed order.
     */
    Set<OnMatrixChangeListener> listeners = new HashSet<>();

    public ZoomController(Context context, OnMatrixChangeListener listener) {
        this.listeners.add(listener);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSize(int vw, int vh, int iw, int ih) {
        viewWidth = vw;
        viewHeight = vh;
        matrix = new Matrix();

        imageWidth = iw;
        imageHeight = ih;
        if (fitOnResize) {
            fit();
        }
    }

    public void setFitOnResize(boolean fitOnResize) {
        this.fitOnResize = fitOnResize;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * The narrower aspect ratio decides the fit: a 1080x1920 view (ratio 0.5625) with a 1000x1000
     * image fits by width, giving scale 1.08, minScale 1.08 and maxScale min(25.92, 9) = 9.
     */
    public void fit() {
        // fit, center
        if ((float) viewWidth / viewHeight <= ((float) imageWidth / imageHeight)) {
            scale = (float) viewWidth / imageWidth;
        } else {
            scale = (float) viewHeight / imageHeight;
        }

        minScale = scale;
        maxScale = Math.min(scale * 24f, 9f);

        // Integer halves: in that example offsetX = 540 - 500 = 40 and offsetY = 960 - 500 = 460;
        // applyMatrix then centers as needed.
        offsetX = viewWidth / 2 - imageWidth / 2;
        offsetY = viewHeight / 2 - imageHeight / 2;

        // The translations that center the scaled image: 40 + (1 - 1.08) * 500 = 0 and 460 - 40 =
        // 420; clampTranslation uses them as the upper drag bound.
        centerX = offsetX + (1 - scale) * (float)imageWidth / 2;
        centerY = offsetY + (1 - scale) * (float)imageHeight / 2;

        applyMatrix();
    }

    public float getCurrentScale() {
        return scale;
    }

    float startScale = 1f;
    float minScale;
    float maxScale;

    /**
     * The new scale is relative to the value captured when the pinch started, then kept within the
     * zoom limits.
     */
    private void applyScale(float scaleDelta) {
        scale = startScale + scaleDelta;
        scale = MathUtils.clamp(scale, minScale, maxScale);
    }

    private void setPivot(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * enable or disable single finger translation
     */
    public void setSingleFingerDragEnabled(boolean enabled) {
        this.singleFingerDragEnabled = enabled;
    }

    // input
    float startDistance, scaleDelta;
    /**
     * Pinch baseline: offset and focus at the first two-finger move, -1 until then.
     */
    float pinchStartOffsetX = -1, pinchStartOffsetY = -1, pinchFocusX = -1, pinchFocusY = -1;
    private int pointerState = 0; // pointing state, num of fingers down
    private PointF lastPoint = new PointF();
    private float[] matrixValues = new float[9];
    private boolean dragEnabled = true;
    private boolean dragging;
    private float touchSlop;

    /**
     * Returns true for every event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Zoom control
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets the pinch baseline and the drag state.
                pointerState = 1;
                startDistance = 0;
                scaleDelta = 0;
                startScale = scale;
                dragging = false;
                lastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                pointerState = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerState++;
                // A new pinch within the gesture takes its baseline from the current zoom.
                startDistance = 0;
                scaleDelta = 0;
                startScale = scale;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerState--;
                // lastPoint moves to the finger that stays down (index 1 if index 0 lifted,
                // otherwise 0), so the next drag step doesn't jump.
                lastPoint.set(event.getX(event.getActionIndex() == 0 ? 1 : 0), event.getY(event.getActionIndex() == 0 ? 1 : 0));
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerState >= 2) {
                    if(event.getPointerCount() == 2) {
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        float focusX = (event.getX(0) + event.getX(1))/2;
                        float focusY = (event.getY(0) + event.getY(1))/2;
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        // The first two-finger move only records the baseline; later moves rescale
                        // once the spread differs from it by at least 10 px.
                        if (startDistance == 0) {
                            startDistance = distance;
                            pinchStartOffsetX = offsetX;
                            pinchStartOffsetY = offsetY;
                            pinchFocusX = focusX;
                            pinchFocusY = focusY;
                        } else if (distance - startDistance >= 10 || distance - startDistance <= -10) {
                            // Relative spread change times startScale makes the new scale
                            // startScale * distance / startDistance: from 1.08, going from 200 px
                            // to 300 px gives delta 0.54 and scale 1.62. The delta is capped so
                            // the result stays within the limits.
                            scaleDelta = (distance - startDistance) / startDistance * startScale;
                            if (startScale + scaleDelta > maxScale) {
                                scaleDelta = maxScale - startScale;
                            }
                            if (startScale + scaleDelta < minScale) {
                                scaleDelta = minScale - startScale;
                            }
                            applyScale(scaleDelta);
                        }

                        // Focus position relative to the image center at pinch start, in
                        // half-sizes: 0 at the center, 1 at the left or top edge, -1 at the right
                        // or bottom.
                        float px = (pinchStartOffsetX + startScale * imageWidth / 2 - pinchFocusX) / (startScale * imageWidth / 2);
                        float py = (pinchStartOffsetY + startScale * imageHeight / 2 - pinchFocusY) / (startScale * imageHeight / 2);

                        // The offset follows the focus as it moves and shifts by scaleDelta times
                        // the distance from the image's left or top edge to the focus (size/2 * (1
                        // - p)), keeping the point under the fingers in place; applyMatrix may
                        // then pin the edges.
                        setPivot(pinchStartOffsetX - (pinchFocusX - focusX) - scaleDelta * (imageWidth / 2 * (1 - px)), pinchStartOffsetY - (pinchFocusY - focusY) -scaleDelta * (imageHeight / 2 * (1 - py)));
                        applyMatrix();
                    }
                } else {
                    if(dragEnabled && singleFingerDragEnabled) {
                        // Translate with transition if scale not changed
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;

                        if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            matrix.postTranslate(dx, dy);
                            clampTranslation();
                            for (OnMatrixChangeListener l: listeners) {
                                l.onMatrixChanged(matrix, true);
                            }
                            dragging = true;
                        }
                    }
                }

                lastPoint.set(event.getX(), event.getY());
                break;
        }

        return true;
    }

    /**
     * Rebuilds the matrix from scale and offset. On each axis, a scaled image smaller than the
     * view is centered. For a larger one, a left or top edge moved past 0 is pinned to 0, and a
     * right or bottom edge moved inside the view is pinned to the view size minus the scaled size;
     * e.g. a scaled width of 2000 in a 1080 view gives -920.
     */
    protected void applyMatrix() {
        matrix.reset();
        matrix.postScale(scale, scale);

        float newOffsetX = offsetX, newOffsetY = offsetY;
        if(imageWidth * scale < viewWidth) {
            newOffsetX = viewWidth / 2 - imageWidth * scale / 2;
        } else {
            if(offsetX > 0) {
                newOffsetX = viewWidth / 2 - imageWidth * scale / 2 - (viewWidth - imageWidth * scale) / 2;
            }
            if(offsetX + imageWidth * scale < viewWidth) {
                newOffsetX = viewWidth / 2 - imageWidth * scale / 2 + (viewWidth - imageWidth * scale) / 2;
            }
        }

        if(imageHeight * scale < viewHeight) {
            newOffsetY = viewHeight / 2 - imageHeight * scale / 2;
        } else {
            if(offsetY > 0) {
                newOffsetY = viewHeight / 2 - imageHeight * scale / 2 - (viewHeight - imageHeight * scale) / 2;
            }
            if(offsetY + imageHeight * scale < viewHeight) {
                newOffsetY = viewHeight / 2 - imageHeight * scale / 2 + (viewHeight - imageHeight * scale) / 2;
            }
        }

        offsetX = newOffsetX;
        offsetY = newOffsetY;

        matrix.postTranslate(offsetX, offsetY);

        for (OnMatrixChangeListener l: listeners) {
            l.onMatrixChanged(matrix, false);
        }
    }

    public void addListener(OnMatrixChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Clamps the drag translation on each axis to between view size minus scaled size minus slack
     * and the centered translation, and writes it back into offsetX/offsetY.
     */
    private void clampTranslation() {
        matrix.getValues(matrixValues);

        float itemScaleX = matrixValues[Matrix.MSCALE_X];

        float ih = imageHeight;
        float iw = imageWidth;
        float imageRatio = iw/ih;

        float slack = 0;
        // Extra slack when the image is narrower than tall. The inner slack is half the letterbox
        // margin at fit height.
        if (imageRatio < 1) {
            // For a 500x1000 image in a 1080x1920 view, slack = (1080 - 960) / 2 = 60.
            slack = ((viewWidth - (viewHeight * imageRatio)) / 2);
        }
        float leftStart = viewWidth - iw * itemScaleX - slack;
        matrixValues[Matrix.MTRANS_X] = MathUtils.clamp(matrixValues[Matrix.MTRANS_X], leftStart, centerX);
        offsetX = matrixValues[Matrix.MTRANS_X];

        slack = 0;
        // Landscape or square images get the matching slack on the vertical axis instead.
        if (imageRatio >= 1) {
            slack = ((viewHeight - (viewWidth / imageRatio)) / 2);
        }
        float topStart = viewHeight - (itemScaleX * ih) - slack;

        matrixValues[Matrix.MTRANS_Y] = MathUtils.clamp(matrixValues[Matrix.MTRANS_Y], topStart, centerY);
        offsetY = matrixValues[Matrix.MTRANS_Y];

        matrix.setValues(matrixValues);
    }
}
