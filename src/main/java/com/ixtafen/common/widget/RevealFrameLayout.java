/*
 * Reveals the children through a circle centered on the view that grows a little on every frame.
 * Once the circle's radius passes the view's diagonal, the layout stops clipping and draws
 * normally. Each grown frame calls invalidate to request the next one.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixtafen.common.util.Logger;

public class RevealFrameLayout extends FrameLayout {
	// The content is revealed when the layout is first drawn.
	private boolean revealing = true;
	private Path revealPath;
	private float currentRadius;
	private float maxRadius;
	private float radiusStep;

	public RevealFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPath();
	}

	public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPath();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 300×400 view the diagonal is 500, so the step is about 16.7 and the reveal takes
		// about 31 frames.
		maxRadius = (float) Math.hypot(w, h);
		radiusStep = maxRadius / 30;
	}

	private void initPath() {
		revealPath = new Path();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Grow a circular clip from the center each frame until it covers the view
			if(revealing && revealPath != null && maxRadius > 0) {
				revealPath.reset();
				currentRadius += radiusStep;
				// A non-positive radius skips clipping rather than adding an empty circle.
				if(currentRadius > 0) {
					revealPath.addCircle(getWidth() / 2f, getHeight() / 2f, currentRadius, Path.Direction.CCW);
					canvas.clipPath(revealPath);
				}
				if(0 <= currentRadius && currentRadius <= maxRadius) {
					invalidate();
				} else {
					// After one full reveal the flag stays false, so the animation never runs
					// again for this instance.
					revealing = false;
					currentRadius = 0;
				}
			}
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			// Drawing errors from this view or its children are logged and swallowed, so that
			// frame may be left partly drawn.
			e.printStackTrace();
			Logger.error(getClass().getName() + " " + e.getClass().getName());
		}
	}
}
