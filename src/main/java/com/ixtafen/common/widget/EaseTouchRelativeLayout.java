/*
 * Stretches each child's touch area to the full height of this layout while keeping the child's
 * own horizontal span. The delegates are built the first time the window gains focus, when
 * children have been laid out, and are grouped into a TouchDelegateGroup.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.RelativeLayout;

import com.ixtafen.common.util.Logger;

public class EaseTouchRelativeLayout extends RelativeLayout {
	public EaseTouchRelativeLayout(Context context) {
		super(context);
	}

	public EaseTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EaseTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus) {
			// Once a delegate is set, later focus changes or resizes never rebuild it.
			if(getTouchDelegate() == null){
				Rect rect = new Rect();
				int[] location = new int[2];
				getLocationInWindow(location);
				TouchDelegateGroup group = new TouchDelegateGroup(this);
				for(int i = 0; i < getChildCount(); i++) {
					getChildAt(i).getGlobalVisibleRect(rect);
					// This converts window-based coordinates into this layout's own, so with the
					// layout at window y 200, a child top of 220 becomes 20.
					rect.offset(-location[0], -location[1]);
					rect.top = 0;
					rect.bottom = getHeight();
					group.addDelegate(new TouchDelegate(new Rect(rect), getChildAt(i)));
					Logger.info("index :" + i + " " + rect);
				}
				setTouchDelegate(group);
			}
		}
	}
}
