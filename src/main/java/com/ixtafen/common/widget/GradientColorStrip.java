/*
 * A nine-cell color strip. A base color picks a palette resource, whose colors fill cells drawn
 * side by side across the width. A tap or a palette load makes the next draw outline the chosen
 * cell in white and report its color to listeners. The strip is also a ViewCallback, so another
 * view can pass it a color through accept, which loads that color's palette. The fields
 * selectedIndex, shouldFireColorSelectEvent, defaultSelected and firstTime together decide whether
 * a draw fires the event.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.common.R;
import com.ixtafen.common.ViewCallback;
import com.ixtafen.common.util.Containers;

import java.util.ArrayList;
import java.util.List;

public class GradientColorStrip extends View implements ViewCallback {
	private ArrayList<Integer> colors = Containers.newArrayList();
	private Paint paint = new Paint();
	private Rect cellRect = new Rect();
	private Point touchPoint = new Point();
	/**
	 * The nine slots match the division by 9 in onDraw; loadPalette fills them.
	 */
	private int[] cellColors = new int[9];
	private List<ViewCallback> listeners = Containers.newArrayList();

	/**
	 * A value of -1 means no cell is selected and no outline is drawn.
	 */
	private int selectedIndex = -1;

	private boolean shouldFireColorSelectEvent;

	/**
	 * While true, a selection of the middle cell (index 4) is drawn but not reported to listeners.
	 */
	private boolean defaultSelected = true;

	public GradientColorStrip(Context context) {
		super(context);
		init();
	}

	public GradientColorStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GradientColorStrip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
		TypedArray colorsTa = getResources().obtainTypedArray(R.array.gradient_color);
		for(int i = 0; i < colorsTa.length(); i++) {
			colors.add(colorsTa.getColor(i, Color.TRANSPARENT));
		}
		colorsTa.recycle();
		// The point (-1, -1) lies outside every cell, so no cell counts as tapped before the first
		// ACTION_UP.
		touchPoint.set(-1, -1);
	}

	public void selectDefaultColor() {
		// Index 4 is the middle of nine cells; clearing defaultSelected means that cell is
		// reported when it fires.
		selectedIndex = 4;
		defaultSelected = false;
	}

	public void reset() {
		selectedIndex = -1;
		shouldFireColorSelectEvent = false;
		touchPoint.set(-1, -1);
		invalidate();
	}

	private boolean firstTime = true;

	public void loadPalette(int color) {
		// Position p in the base list selects the resource named gradient_color(p+1); a color not
		// in the list gives gradient_color0.
		int index = colors.indexOf(color) + 1;
		int paletteId = getResources().getIdentifier("gradient_color" + index, "array", getContext().getPackageName());
		TypedArray colorsTa = getResources().obtainTypedArray(paletteId);
		for(int i = 0; i < colorsTa.length(); i++) {
			cellColors[i] = colorsTa.getColor(i, Color.TRANSPARENT);
		}
		colorsTa.recycle();
		shouldFireColorSelectEvent = false;
		// The first load only fills the cells without reporting anything. Later loads select the
		// middle cell if nothing is selected and report on the next draw.
		if(!firstTime) {
			if(selectedIndex < 0) {
				selectedIndex = 4;
			}
			shouldFireColorSelectEvent = true;
		}
		firstTime = false;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		shouldFireColorSelectEvent = false;
	}

	public void setShouldFireColorSelectEvent(boolean flag) {
		shouldFireColorSelectEvent = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP records a tap, and always returning true keeps the gesture coming so the
		// UP event arrives.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			touchPoint.set((int) event.getX(), (int) event.getY());
			shouldFireColorSelectEvent = true;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = getHeight() - getPaddingTop() - getPaddingBottom();
		// With a width of 300 and no padding, each cell is 33 pixels wide and the last 3 pixels
		// stay undrawn.
		int itemW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 9;
		cellRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + itemW, getPaddingTop() + size);
		paint.setStyle(Paint.Style.FILL);
		int oldLeft = getPaddingLeft();
		int index = -1;
		for(int i = 0; i < cellColors.length; i++) {
			cellRect.left = oldLeft;
			oldLeft = cellRect.right = oldLeft + itemW;
			// The first cell containing the touch point wins; a touch in the padding or in
			// leftover space falls back to selectedIndex.
			if(index == -1 && cellRect.contains(touchPoint.x, touchPoint.y)) {
				index = i;
			}
			paint.setColor(cellColors[i]);
			canvas.drawRect(cellRect, paint);
		}
		if(index == -1) {
			index = selectedIndex;
		}
		if(index != -1) {
			int left = getPaddingLeft() + itemW * index;
			cellRect.set(left, getPaddingTop(), left + itemW, getPaddingTop() + size);
			// A 3dp stroke at density 2 is 6 pixels, giving an inset of 4 so the white outline
			// stays inside the cell.
			int shrink = (int) (paint.getStrokeWidth() / 4 * 3);
			cellRect.inset(shrink, shrink);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawRect(cellRect, paint);
			// The selection is reported once, on the draw after a tap or a palette load.
			if(shouldFireColorSelectEvent) {
				shouldFireColorSelectEvent = false;
				// The report is skipped only when the middle cell is chosen while defaultSelected
				// is set.
				if(!defaultSelected || index != 4) {
					for (ViewCallback listener : listeners) {
						listener.accept(this, cellColors[index]);
					}
				}
				defaultSelected = false;
			}
			// The touch point is not cleared, so later draws keep resolving to the tapped cell
			// until reset.
			selectedIndex = index;
		}
	}

	public void addListener(ViewCallback callback) {
		listeners.add(callback);
	}

	@Override
	public void accept(View view, int color) {
		// Setting this first keeps an automatic middle-cell selection from this load from being
		// reported; a kept non-middle selection is still reported.
		defaultSelected = true;
		loadPalette(color);
	}
}
