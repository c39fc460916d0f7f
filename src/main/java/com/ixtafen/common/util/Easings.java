package com.ixtafen.common.util;

import android.animation.TimeInterpolator;

public class Easings {
    /**
     * Fast start that slows exponentially toward the end.
     */
    public static final TimeInterpolator easeOutExpo = new TimeInterpolator() {
        @Override
        public float getInterpolation(float t) {
            // t=0.5 gives 1-2^-5, about 0.969. At t=1 the formula leaves about 0.001, so 1 is
            // returned exactly.
            return t >= 1f ? 1f : 1f - (float) Math.pow(2, -10 * t);
        }
    };
}
