/*
 * Pages endlessly between its first two children with vertical drags. The field nextView holds the
 * page placed at the drag offset, which fills the frame at rest. currentView is the neighbour laid
 * directly above or below it. Touches are taken once a move passes the drag threshold, then
 * onTouchEvent moves both pages with the finger. On release it either animates to the neighbour or
 * snaps back. When the page changes, the two references swap, so the same two views keep
 * alternating. animateScroll disables the layout while it runs.
 */
package com.ixtafen.colorfit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ixtafen.common.util.Easings;
import com.ixtafen.common.util.Logger;

public class EndlessScrollFrameLayout extends FrameLayout {

    /**
     * At rest nextView is the visible page. currentView is positioned only by drag and animation
     * code.
     */
    View currentView, nextView;
    float touchStartY;
    VelocityTracker velocityTracker;
    float dragThreshold;
    float maxFlingVelocity;
    float minFlingVelocity;
    Scroller scroller;
    /**
     * Vertical displacement in pixels of nextView from the top, 0 at rest and clamped to plus or
     * minus the height.
     */
    float dragOffset;
    /**
     * Set when a drag reaches the full height, so the release swaps pages without animating.
     */
    boolean fullyDragged;

    public EndlessScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchConfig(context);
    }

    public EndlessScrollFrameLayout(Context context) {
        super(context);
        initTouchConfig(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The two pages are expected to be the first and second children.
        currentView = getChildAt(0);
        nextView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nextView == null)
            super.onLayout(changed, left, top, right, bottom);
        else  {
            // Only nextView is placed, filling the frame. currentView keeps the position the last
            // drag or animation gave it.
            nextView.layout(0, 0, right - left, bottom - top);
        }
    }

    private void initTouchConfig(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);

        // Five times the touch slop; for example, a slop of 8 px gives a 40 px threshold before a
        // drag is taken from the children.
        dragThreshold = configuration.getScaledTouchSlop() * 5;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);

        setWillNotDraw(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean dragging = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = ev.getY();
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchStartY = ev.getY();
        }

        // Movement is measured from the down or up position, or from the last point that passed
        // the threshold.
        dragging = Math.abs(ev.getY() - touchStartY) > dragThreshold;

        if (dragging) {
            // Resetting the start point here makes the first offset in onTouchEvent begin near 0
            // instead of jumping by the threshold.
            touchStartY = ev.getY();
        }

        // The tracker is created lazily and fed every intercepted event, so the release velocity
        // covers the move before the takeover; onTouchEvent uses it without a null check.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        // While a page animation runs the drag is ignored, and it starts from where the finger is
        // once the animation is over.
        if (!isEnabled()) {
            // Tracking the finger while disabled means the drag starts from the current point once
            // the animation re-enables the layout.
            touchStartY = ev.getY();
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = ev.getY() - touchStartY;
                float sign = Math.signum(dragOffset);

                // Example: with a height of 1000 and the finger moved up 1200 px, the offset is
                // clamped to -1000 and fullyDragged becomes true.
                fullyDragged = Math.abs(dragOffset) >= getHeight();
                if (fullyDragged) {
                    dragOffset = sign * getHeight();
                }

                // Example: at offset -300 and height 1000, nextView spans -300 to 700 and
                // currentView is attached below it, from 700 to 1700. A positive offset puts
                // currentView above instead.
                nextView.layout(0, (int) dragOffset, getWidth(), (int) (getHeight() + dragOffset));
                if (dragOffset < 0) {
                    currentView.layout(0, nextView.getBottom(), getWidth(), nextView.getBottom() + getHeight());
                }
                else currentView.layout(0, nextView.getTop() - getHeight(), getWidth(), nextView.getTop());
                break;
            case MotionEvent.ACTION_UP:

                // Velocity in pixels per second, capped at the system maximum fling speed; a
                // negative value means an upward move.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vecY = velocityTracker.getYVelocity();

                // A fling goes the way it moves; a slower release goes the way of the drag.
                boolean scrollBackward = Math.abs(vecY) > minFlingVelocity ? vecY < 0 : dragOffset < 0;

                Logger.info("vecY " + vecY + " " + minFlingVelocity);

                // Recycled at every release; the next gesture gets a fresh tracker in
                // onInterceptTouchEvent.
                velocityTracker.recycle();
                velocityTracker = null;

                if (!fullyDragged) {
                    // The page changes on a fling or a drag past half the height. Example with
                    // height 1000: a slow release at -600 calls showNext and animates to -1000. A
                    // slow release at -300 snaps back to 0.
                    if (Math.abs(vecY) > minFlingVelocity || Math.abs(dragOffset) > getHeight() / 2) {
                        if (scrollBackward) showNext();
                        else showPrevious();
                    } else {
                        // The flag keeps currentView on the side where the drag put it: a backward
                        // snap-back keeps it below, a forward one above.
                        if (scrollBackward) animateScroll(false, 0);
                        else animateScroll(true, 0);
                    }
                } else {
                    // The incoming page already fills the frame, so only the references swap.
                    View tmp = currentView;
                    currentView = nextView;
                    nextView = tmp;
                    dragOffset = 0;
                }

                fullyDragged = false;

                break;
        }

        return true;
    }

    public void animateScroll(final boolean forward, final float targetOffset) {
        // Animates from the current offset to the target and re-lays both pages on every frame.
        ValueAnimator animation = ValueAnimator.ofFloat(dragOffset, targetOffset);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                dragOffset = (float) animator.getAnimatedValue();
                nextView.layout(0, (int) dragOffset, getWidth(), (int) (getHeight() + dragOffset));
                // currentView goes below nextView when moving up to a new page (forward to
                // -height) or snapping back from an upward drag (not forward, to 0). Otherwise it
                // goes above.
                if ((forward && targetOffset != 0) || (!forward && targetOffset == 0))
                    currentView.layout(0, nextView.getBottom(), getWidth(), nextView.getBottom() + getHeight());
                else
                    currentView.layout(0, nextView.getTop() - getHeight(), getWidth(), nextView.getTop());
            }
        });

        animation.setInterpolator(Easings.easeOutExpo);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Roles swap only after a page change; a snap-back to 0 leaves them as they were.
                if (targetOffset != 0) {
                    View tmp = currentView;
                    currentView = nextView;
                    nextView = tmp;
                    dragOffset = 0;
                }
                setEnabled(true);
            }
        });
        // Disabling before the start makes onTouchEvent ignore touches until onAnimationEnd
        // re-enables the layout.
        setEnabled(false);
        animation.start();
    }

    public void showPrevious() {
        // Target +height: the shown page slides down and currentView comes in from above.
        animateScroll(false, getHeight());
    }

    public void showNext() {
        // Target -height: the shown page slides up and currentView comes in from below.
        animateScroll(true, -getHeight());
    }

}
