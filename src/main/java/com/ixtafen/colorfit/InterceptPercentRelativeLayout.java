/*
 * A PercentRelativeLayout that can be switched to swallow touches. While intercept is true, it
 * takes every event from its children and reports it consumed. Otherwise it defers to the parent
 * class.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptPercentRelativeLayout extends PercentRelativeLayout {
  private boolean intercept;

  public InterceptPercentRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true takes the gesture away from the children.
    return intercept || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return intercept || super.onTouchEvent(event);
  }

  /**
   * Takes effect from the next touch event dispatched to this layout.
   */
  public void setIntercept(boolean intercept) {
    this.intercept = intercept;
  }
}
