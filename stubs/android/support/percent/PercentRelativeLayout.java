/*
 * Stand-in for the support library's PercentRelativeLayout: a framework RelativeLayout (the
 * layouts here use no percent attributes).
 */
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
