package com.ixtafen.common;

import android.view.View;

/**
 * Reports a value, such as a picked color, from the view that produced it.
 */
public interface ViewCallback {
    /**
     * The sender comes along, so one callback can serve several views.
     */
    void accept(View view, int value);
}
