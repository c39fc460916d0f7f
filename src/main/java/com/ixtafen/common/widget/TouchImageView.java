/*
 * Each touch goes first through the view's own gesture tracking, then to a ZoomController, then to
 * the listener given to setOnTouchListener. Every matrix the controller reports is applied with
 * setImageMatrix and forwarded to an optional matrix listener along with its in-progress flag.
 * Fitting runs on a new drawable or a size change, and only once there is both a drawable and a
 * non-zero size. Until that first fit, touches skip the controller.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets the user zoom and pan it through a ZoomController. The
 * gesture state (zooming, dragging, long press) is set before the user's touch listener runs.
 */
public class TouchImageView extends ImageView {
    /**
     * These flags are reset on each ACTION_DOWN; subclasses read them to tell a pinch, pan or long
     * press from a plain tap.
     */
    protected boolean zooming;
    protected boolean dragging;
    protected boolean longPressing;

    private ZoomController zoomController;
    private ZoomController.OnMatrixChangeListener matrixChangeListener;
    private OnTouchListener userTouchListener;
    private boolean singleFingerDragEnabled = true;
    /**
     * This stays false until fitImage has run once with a drawable and a size; until then the zoom
     * controller receives no touches.
     */
    private boolean sized;
    /**
     * The default of Float.MAX_VALUE leaves the controller's own maxScale as the cap.
     */
    private float maxZoom = Float.MAX_VALUE;
    private float downX, downY;
    private final int touchSlop;

    /**
     * This is posted on each ACTION_DOWN with the system long-press timeout, and removed by a
     * second finger, a move past the slop, or an up or cancel.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressing = true;
            performLongClick();
        }
    };

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scale type makes drawing follow setImageMatrix, which the controller callback
        // below depends on.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        zoomController = new ZoomController(context, new ZoomController.OnMatrixChangeListener() {
            @Override
            public void onMatrixChanged(Matrix matrix, boolean inProcess) {
                setImageMatrix(matrix);
                if (matrixChangeListener != null) {
                    matrixChangeListener.onMatrixChanged(matrix, inProcess);
                }
            }
        });
        // This pushes the field's default of true into the new controller, so both agree before
        // any setter is called.
        zoomController.setSingleFingerDragEnabled(singleFingerDragEnabled);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is stored rather than handed to super, so onTouchEvent can call it after
        // its own handling; the view itself still receives touches through onTouchEvent.
        userTouchListener = l;
    }

    public void setOnMatrixChangeListener(ZoomController.OnMatrixChangeListener listener) {
        matrixChangeListener = listener;
    }

    /**
     * The most the image may be magnified, as a multiple of its fitted scale.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setSingleFingerDragEnable(boolean enabled) {
        singleFingerDragEnabled = enabled;
        zoomController.setSingleFingerDragEnabled(enabled);
    }

    public float getCurrentScale() {
        return zoomController.getCurrentScale();
    }

    public float getMinScale() {
        return zoomController.getMinScale();
    }

    public float getMaxScale() {
        return zoomController.getMaxScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // The constructor of ImageView may set a drawable before the controller exists.
        if (zoomController == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        zoomController.setSize(getWidth(), getHeight(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // maxScale is capped at minScale times maxZoom, but never below minScale; for example,
        // minScale 0.5, a controller maxScale of 10 and maxZoom 4 give min(10, 2) = 2.
        zoomController.maxScale = Math.max(zoomController.minScale,
                Math.min(zoomController.maxScale, zoomController.minScale * maxZoom));
        sized = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = dragging = longPressing = false;
                downX = event.getX();
                downY = event.getY();
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, which cancels any pending long press.
                zooming = true;
                removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement beyond the touch slop on either axis, measured from the down
                // point, counts; smaller jitter keeps the long press pending.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                    // Only a pan moves the image; with single-finger drag off the finger draws.
                    if (!longPressing && singleFingerDragEnabled) {
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
        }
        // A long press picks a color under the finger instead of moving the image.
        if (sized && !longPressing) {
            zoomController.onTouchEvent(event);
        }
        if (userTouchListener != null) {
            userTouchListener.onTouch(this, event);
        }
        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
