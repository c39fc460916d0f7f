package com.ixtafen.common.util;

public class MathUtils {
    public static float clamp(float value, float min, float max) {
        // If min exceeds max, min is always returned.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps value linearly from [inMin, inMax] to [outMin, outMax], without clamping.
     */
    public static double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        // inMin must differ from inMax, or the result is infinite or NaN. mapRange(5, 0, 10, 100,
        // 200) gives 150.
        return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
    }
}
