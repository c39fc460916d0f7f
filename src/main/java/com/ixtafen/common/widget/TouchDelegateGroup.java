/*
 * Routes touch events among several TouchDelegates as if they were one. A down event is offered to
 * the added delegates in order, and the first one to accept it becomes the active delegate. Move
 * events go to that delegate alone, and up or cancel go to it and then end the gesture.
 */
package com.ixtafen.common.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.ixtafen.common.util.Containers;

import java.util.ArrayList;

/**
 * {@link android.view.TouchDelegate} composite
 *
 */
public class TouchDelegateGroup extends TouchDelegate {
  /**
   * Empty bounds shared with the superclass; the group's onTouchEvent does not call super, so
   * these bounds play no part in the routing.
   */
  private static final Rect bounds = new Rect();

  private ArrayList<TouchDelegate> delegates;
  /**
   * The delegate that accepted the current gesture's down event, or null between gestures.
   */
  private TouchDelegate activeDelegate;

  public TouchDelegateGroup(View uiView) {
    super(bounds, uiView);
  }

  /**
   * Appends the specified {@link TouchDelegate} to this group.
   *
   * @param delegate
   *          {@link TouchDelegate} to append to this group.
   */
  public void addDelegate(TouchDelegate delegate) {
    if (delegates == null) delegates = Containers.newArrayList();
    delegates.add(delegate);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    TouchDelegate target = null;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (delegates != null) {
          for (TouchDelegate delegate : delegates) {
            if (delegate != null && delegate.onTouchEvent(event)) {
              activeDelegate = delegate;
              // Returning here skips the forwarding below, so the down event reaches only the
              // delegate that accepted it.
              return true;
            }
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        target = activeDelegate;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        target = activeDelegate;
        activeDelegate = null;
        break;
    }

    if (target != null) {
      handled = target.onTouchEvent(event);
    }

    return handled;
  }
}
