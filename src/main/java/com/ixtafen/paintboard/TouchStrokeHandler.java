/*
 * Turns a single-pointer touch sequence into stroke callbacks. A down event starts the stroke,
 * each move sample becomes a moving segment, and an up event adds a final segment and then
 * finishes the stroke. Every coordinate is mapped through the matrix first, and times are
 * milliseconds since the down event. Subclasses store points through the abstract add and finish
 * methods and may override the hooks.
 */
package com.ixtafen.paintboard;

import android.graphics.Matrix;
import android.view.MotionEvent;

public abstract class TouchStrokeHandler {
    /**
     * Reused by every mapPoint call, so its contents hold only until the next one.
     */
    protected float[] point;
    protected Matrix matrix;

    public TouchStrokeHandler(Matrix matrix) {
        point = new float[2];
        this.matrix = matrix;
    }

    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        long time = event.getEventTime() - event.getDownTime();

        // Other actions, such as cancel or extra pointers, are ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapPoint(x, y);
                onStart(point[0], point[1], time);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched older samples go first, which keeps segments in time order.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mapPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    onSegment(point[0], point[1], event.getHistoricalEventTime(i) - event.getDownTime(), true);
                }

                mapPoint(x, y);
                onSegment(point[0], point[1], time, true);
                break;
            case MotionEvent.ACTION_UP:
                mapPoint(x, y);
                onSegment(point[0], point[1], time, false);
                onUp();
                break;
        }
    }

    private void mapPoint(float x, float y) {
        point[0] = x;
        point[1] = y;
        matrix.mapPoints(point, point);
    }

    /**
     * 按路径长度 distance 采样, point[0] 为 x, point[1] 为 y, point[2] 为插值后的速度
     */
    public boolean samplePoint(float distance, float[] point) {
        return false;
    }

    protected void onStart(float x, float y, long time) {
        addPoint(x, y);
    }

    protected void onSegment(float x, float y, long time, boolean moving) {
        addTimedPoint(x, y, time);
    }

    protected void onUp() {
        finishStroke();
    }

    protected abstract void finishStroke();

    protected abstract void addPoint(float x, float y);

    protected abstract void addTimedPoint(float x, float y, float time);
}
