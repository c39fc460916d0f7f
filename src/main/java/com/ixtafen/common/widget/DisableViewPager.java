/*
 * A ViewPager that ignores all touch input while disabled and can scale how long its animated page
 * changes take. The scale comes from the scrollFactor XML attribute. When that factor is not 1,
 * the constructor uses reflection to swap the pager's internal scroller for a DurationScroller
 * that keeps the pager's own interpolator, then stores the factor on it. Because of that,
 * setScrollDurationFactor only has an effect once that swap has happened.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixtafen.common.R;

import java.lang.reflect.Field;

/**
 *
 * 可以设置禁用的ViewPager
 */
public class DisableViewPager extends ViewPager {

    /**
     * Stays null unless replaceScroller created it; it is the only holder of the duration factor.
     */
    private DurationScroller scroller = null;

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisableViewPager);
        // The default of 1 skips the reflection entirely, while a factor of 2 would double every
        // animated scroll.
        final float factor = a.getFloat(R.styleable.DisableViewPager_scrollFactor, 1f);
        a.recycle();
        if (factor != 1f) {
            replaceScroller();
            setScrollDurationFactor(factor);
        }
    }

    public DisableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep receiving events, while the next check stops
        // the pager from dragging itself.
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.isEnabled()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    // Swaps ViewPager's private scroller for one whose duration can be scaled
    private void replaceScroller() {
        // Any reflection failure is swallowed, and the pager keeps animating with its own scroller
        // at normal speed.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // The interpolator field is static, so it is read with a null receiver.
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            scroller = new DurationScroller(getContext(), interpolator);
            scrollerField.set(this, scroller);
        } catch (Exception ignored) { }
    }

    private static class DurationScroller extends Scroller {
        private float durationFactor = 1.0f;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context,interpolator);
        }

        public void setDurationFactor(float durationFactor) {
            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A requested 600 ms scroll with factor 1.5 runs for 900 ms, and the int cast
            // truncates any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }

    public void setScrollDurationFactor(float scrollFactor) {
        // This does nothing when no replacement was made, for example when the XML factor was 1 or
        // the view was built from code.
        if (scroller != null) {
            scroller.setDurationFactor(scrollFactor);
        }
    }
}
