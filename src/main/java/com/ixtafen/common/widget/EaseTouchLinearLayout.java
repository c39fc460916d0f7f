/*
 * Widens each child's touch area to an equal slice of the whole layout along its orientation, so a
 * tap anywhere in a slice reaches that child. On every size change, one TouchDelegate per child is
 * collected into a TouchDelegateGroup, which is then installed as this layout's delegate.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.LinearLayout;

public class EaseTouchLinearLayout extends LinearLayout {
	public EaseTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		TouchDelegateGroup group = new TouchDelegateGroup(this);
		if(getOrientation() == LinearLayout.VERTICAL) {
			// Integer division leaves any remainder at the end uncovered, e.g. h 100 over 3 children
			// gives slices of 33. With no children no slice is made.
			int itemH = h / Math.max(1, getChildCount());
			Rect rect = new Rect(0, 0, w, itemH);
			for(int i = 0; i < getChildCount(); i++) {
				if(i > 0) {
					// Shifting the rect before each later child gives child i the band from
					// i*itemH to (i+1)*itemH.
					rect.offset(0, itemH);
				}
				// The rect is copied because the same instance is moved again for the next child.
				group.addDelegate(new TouchDelegate(new Rect(rect), getChildAt(i)));
			}
		} else {
			// Horizontal layouts are sliced by width instead, so w 300 over 4 children gives
			// 75-pixel columns.
			int itemW = w / Math.max(1, getChildCount());
			Rect rect = new Rect(0, 0, itemW, h);
			for(int i = 0; i < getChildCount(); i++) {
				if(i > 0) {
					rect.offset(itemW, 0);
				}
				group.addDelegate(new TouchDelegate(new Rect(rect), getChildAt(i)));
			}
		}
		setTouchDelegate(group);
	}
}
