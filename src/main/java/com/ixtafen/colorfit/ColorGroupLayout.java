/*
 * Shows a page of tappable color circles split over two rows and reports taps to one listener.
 * init inflates the layout and numbers the circles across both rows into colorCircles, setColors
 * then gives each slot its color, and selectedPosition tracks the one highlighted circle. While
 * locked, every tap, on a circle or on the container, reports the page index instead of selecting
 * anything. setColors and setOnColorSelectListener must be called before the first tap, since the
 * click handlers read both.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ColorGroupLayout extends LinearLayout{

	private int[] colors;
	private OnColorSelectListener colorSelectListener;
	/**
	 * Slots are filled upper row first, then bottom row, in child order; setColors needs no more
	 * colors than filled slots.
	 */
	private ColorCircleView[] colorCircles = new ColorCircleView[9];
	/**
	 * -1 means no circle is selected; getCurrentColor needs a selection first.
	 */
	private int selectedPosition=-1;
	/**
	 * A color equal to this one disables its circle in setColors.
	 */
	private int colorsDisabledColor;
	private int pageIndex;
	private View lockView;
	private boolean locked;

	public ColorGroupLayout(Context context) {
		super(context);
		init(context);
	}

	public ColorGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColorGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		colorsDisabledColor = Color.GRAY;
		inflate(context, R.layout.color_group, this);
		setOrientation(VERTICAL);
		lockView = findViewById(R.id.lock);
		// setupRow returns the next free slot, so the bottom row continues the numbering; with
		// five upper circles, the bottom ones take slots 5 onward.
		int index = setupRow(findViewById(R.id.rowUpper), 0, 0);
		setupRow(findViewById(R.id.rowBottom), index, 0);
		findViewById(R.id.container).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When unlocked, a tap on the container does nothing.
				if (locked) {

					colorSelectListener.onColorSelected(pageIndex, pageIndex);
					return;
				}
			}
		});
	}

	public void setLock(boolean locked) {

		this.locked = locked;
		lockView.setVisibility(locked ? View.VISIBLE : View.GONE);
	}

	public void setPageIndex(int index) {

		pageIndex = index;
	}

	public boolean isLocked() {

		return locked;
	}

	/**
	 * Each child must be a ColorCircleView; children get consecutive slots starting at index, and
	 * the slot after the last one is returned.
	 */
	private int setupRow(ViewGroup row, int index, int start) {

		int i = start;
		while (i < row.getChildCount() - start) {

			ColorCircleView child = (ColorCircleView) row.getChildAt(i);
			// Captured per child so each listener keeps its own slot after index moves on.
			final int position = index;
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (locked) {

						colorSelectListener.onColorSelected(pageIndex, pageIndex);
						return;
					}

					if (selectedPosition >= 0) {
						// Tapping the circle that is already selected neither reselects it nor
						// notifies the listener.
						if (colorCircles[selectedPosition]==v){
							return;
						}else{
							colorCircles[selectedPosition].setSelected(false);
						}
					}

					v.setSelected(true);
					selectedPosition = position;

					colorSelectListener.onColorSelected(colors[selectedPosition], selectedPosition);
				}
			});
			colorCircles[index] = child;

			i++;
			index++;
		}

		return index;
	}
	
	public void setColors(int[] colors){
	
		this.colors = colors;
		for (int i = 0; i < colors.length; i++) {
			
			colorCircles[i].setColor(colors[i]);
			colorCircles[i].setEnabled(colors[i] != colorsDisabledColor);
		}
	}

	/**
	 * Selects without calling the listener, unlike a tap.
	 */
	public void selectColor(int position) {

		clearSelection();

		selectedPosition = position;
		colorCircles[position].setSelected(true);
	}

	public void clearSelection() {

		if (selectedPosition >= 0) {

			colorCircles[selectedPosition].setSelected(false);
			selectedPosition = -1;
		}
	}
	
	public int getSelectPosition(){
		return selectedPosition;
	}

	public int getCurrentColor() {

		return colors[selectedPosition];
	}

	public void setOnColorSelectListener(OnColorSelectListener colorSelectListener) {

		this.colorSelectListener = colorSelectListener;
	}

	public interface OnColorSelectListener {

		void onColorSelected(int color, int position);
	}
}
