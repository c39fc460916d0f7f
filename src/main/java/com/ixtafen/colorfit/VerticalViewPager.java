/*
 * Turns ViewPager into a vertical pager. Touch coordinates are swapped between axes before
 * ViewPager sees them, so vertical drags act as horizontal swipes. The page transformer cancels
 * the horizontal slide and moves each page vertically instead.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// a vertically oriented ViewPager
public class VerticalViewPager extends ViewPager {

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {

    setPageTransformer(true, new VerticalPageTransformer());

    setOverScrollMode(View.OVER_SCROLL_NEVER);

  }

  /**
   * Swaps the X and Y coordinates of your touch event.
   */
  private MotionEvent swapAxes(MotionEvent ev) {
    float width = getWidth();
    float height = getHeight();

    // The scaling keeps the swapped point inside the view's bounds. For a 1080x1920 view, a touch
    // at (270, 1440) becomes (1440/1920*1080, 270/1080*1920), which is (810, 480).
    ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);

    return ev;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    ev = swapAxes(ev);

    boolean intercepted = super.onInterceptTouchEvent(ev);

    // Swapping back restores the event's original coordinates, because the same event object is
    // later sent to child views.
    ev = swapAxes(ev);

    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(swapAxes(ev));
  }

  private class VerticalPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

      if (position < -1) { // Page is off screen
        view.setAlpha(0);

      } else if (position <= 1) { // Page is on screen

        view.setAlpha(1);

        // This offset cancels ViewPager's own horizontal scroll, so the page stays in place across
        // the screen.
        view.setTranslationX(view.getWidth() * -position);

        // Positions -1 to 1 map to a full page height above or below, so paging looks vertical.
        view.setTranslationY(position * view.getHeight());

      } else { // Page is off screen
        view.setAlpha(0);
      }
    }

  }
}
