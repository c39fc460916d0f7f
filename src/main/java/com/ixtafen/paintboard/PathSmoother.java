/*
 * Smooths stroke points into a chain of quadratic curves that run from midpoint to midpoint, with
 * each raw point as control, and measures the path after every point. Three length values and
 * three time values describe the latest settled stretch as quadratics over one parameter, so
 * samplePoint can give a position at a path length together with the speed there. Each override
 * updates this state before passing the point to the base handler. Times are milliseconds since
 * the stroke's down event.
 */
package com.ixtafen.paintboard;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.Arrays;

public abstract class PathSmoother extends TouchStrokeHandler {
    private final Path path;
    private final PathMeasure measure;

    /**
     * Slots 0 to 2 are the current stretch's quadratic controls; slot 3 holds the latest measured
     * end, carried into the next stretch.
     */
    private float[] lengths = new float[4];
    private float[] times = new float[4];

    private PointF lastPoint = new PointF();
    private float lastTime;

    private float[] tangentPos = new float[2];

    public PathSmoother(Matrix matrix) {
        super(matrix);
        path = new Path();
        measure = new PathMeasure();
    }

    @Override
    protected void onStart(float x, float y, long time) {
        path.reset();
        path.moveTo(x, y);
        lastPoint.set(x, y);
        Arrays.fill(lengths, 0.0f);
        Arrays.fill(times, 0.0f);
        lastTime = 0;
        super.onStart(x, y, time);
    }

    @Override
    protected void onSegment(float x, float y, long time, boolean moving) {
        path.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + x) / 2, (lastPoint.y + y) / 2);
        lastPoint.set(x, y);

        measure.setPath(path, false);
        float length = measure.getLength();
        float midTime = (lastTime + time) / 2;
        if (moving) {
            // lengths[2] is still zero before any length has been recorded. The first stretch then
            // starts at 0, with controls at a quarter and a half of the length.
            if (lengths[2] == 0.0f) {
                lengths[0] = 0;
                lengths[1] = length / 4;
                lengths[2] = length / 2;
                times[0] = 0;
                times[1] = midTime / 4;
                times[2] = midTime / 2;
            }
            else {
                // Each stretch starts where the last one ended, uses the previous end as its
                // control and ends halfway to the new length.
                lengths[0] = lengths[2];
                lengths[1] = lengths[3];
                lengths[2] = (lengths[1] + length) / 2;

                times[0] = times[2];
                times[1] = times[3];
                times[2] = (times[1] + midTime) / 2;
            }
            lengths[3] = length;
            times[3] = midTime;
            super.onSegment(x, y, time, true);
        }
        else {
            // Final point
            lengths[0] = lengths[2];
            // The last stretch reaches the full path length and ends at the previous sample's
            // time.
            lengths[1] = lengths[3];
            lengths[2] = length;

            times[0] = times[2];
            times[1] = times[3];
            times[2] = lastTime;
            super.onSegment(x, y, (long) lastTime, false);
        }
        lastTime = time;
    }

    @Override
    public boolean samplePoint(float distance, float[] point) {
        // Past lengths[2], the path is not settled yet.
        if (lengths[2] == 0.0f || distance > lengths[2]) {
            return false;
        }

        measure.getPosTan(distance, tangentPos, null);
        point[0] = tangentPos[0];
        point[1] = tangentPos[1];

        // solveT finds where the length curve equals distance, and evaluateT turns that into
        // length per millisecond.
        float t = solveT(lengths[0], lengths[1], lengths[2], distance);
        point[2] = evaluateT(lengths[0], lengths[1], lengths[2], times[0], times[1], times[2], t);
        return true;
    }

    private static float solveT(float d0, float d1, float d2, float value) {
        float b1 = d0 + d2 - (d1 * 2);
        float b2 = d0 - d1;
        float c = d0 - value;

        // When d0 + d2 = 2 d1 the curve is linear; e.g. 0, 5, 10 with value 5 gives t = -5 / -10 =
        // 0.5.
        if (b1 == 0) {
            // Line
            return c / (b2 * 2);
        }
        else {
            return (float) ((b2 + Math.sqrt(b2 * b2 - b1 * c)) / b1);
        }
    }

    /**
     * Works out the speed at t from the ratio of the two quadratics' derivatives.
     */
    private static float evaluateT(float d0, float d1, float d2, float t0, float t1, float t2, float t) {
        // E.g. lengths 0, 5, 10 over times 0, 50, 100 give 5 / 50 = 0.1 units per millisecond.
        return ((d0 + d2 - (d1 * 2)) * t - (d0 - d1)) / ((t0 + t2 - (t1 * 2)) * t - (t0 - t1));
    }
}
