/*
 * Reveals a picture layer by layer, each layer growing out from the view center as a clipped
 * circle over the layers already shown. Thirteen bitmaps are loaded up front; onWindowFocusChanged
 * starts the run, onSizeChanged sets the circle size, and onDraw advances one radius step per
 * frame and calls invalidate to draw the next. When the run ends it jumps to the final layer and
 * calls the listener.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColoringImageView extends ImageView {

	private float currentRadius;
	private float maxRadius;
	private Path clipPath = new Path();
	private float radiusStep;
	private int currentLayer = 0;
	private Bitmap[] layerBitmaps = new Bitmap[13];
	private boolean animating;
	private OnAnimationEndListener animationEndListener;

	public ColoringImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < layerBitmaps.length; i++) {
			// Slot i holds drawable game_logo_(i+2), so slot 0 is game_logo_2 and slot 12 is
			// game_logo_14.
			int id = getResources().getIdentifier(String.format("game_logo_%d", i + 2),
				"drawable", context.getPackageName());
			layerBitmaps[i] = BitmapFactory.decodeResource(getResources(), id);
		}
		// A host activity that implements the listener is registered without a separate call.
		if (context instanceof OnAnimationEndListener) {
			setAnimationEndListener((OnAnimationEndListener) context);
		}
	}

	public void setAnimationEndListener(OnAnimationEndListener animationEndListener) {
		this.animationEndListener = animationEndListener;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && currentLayer != layerBitmaps.length - 1) {
			// Starts the reveal, or keeps it going, whenever the window gains focus; once it has
			// ended, the last layer stays.
			animating = true;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The diagonal is a radius that covers the whole view from its center; for 300 by 400 it
		// is 500, giving a step of 31.25.
		maxRadius = (float) Math.hypot(w, h);
		radiusStep = maxRadius / 16;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layers below the current one are drawn whole on every frame.
		for (int i = 0; i < currentLayer; i++) {
			canvas.drawBitmap(layerBitmaps[i], 0, 0, null);
		}
		boolean doInvalidate = false;
		if (animating) {
			canvas.save();
			//making a circular clipPath
			clipPath.reset();
			currentRadius += radiusStep;
			// Before any size is known the step is 0, so no clip applies and each frame finishes a
			// layer.
			if (currentRadius > 0) {
				clipPath.addCircle(getWidth() / 2, getHeight() / 2, currentRadius, Path.Direction.CCW);
				canvas.clipPath(clipPath);
			}
			// maxRadius is 16 steps, so the radius reaches it within float error and the layer is
			// done; a resize that leaves the radius past the new maximum ends the layer too.
			doInvalidate = maxRadius - currentRadius > 0.1f;
			if (doInvalidate) {
				invalidate();
			} else {
				// Reset so the next layer grows from zero.
				currentRadius = 0;
				invalidate();
			}
			canvas.drawBitmap(layerBitmaps[currentLayer], 0, 0, null);

			canvas.restore();
			if (!doInvalidate) {
				currentLayer++;
				// Layers 0 to 9 are animated; at 10 the run stops and currentLayer jumps to the
				// last slot, so the loop above then draws every lower layer in full, 10 and 11
				// included, without animating them.
				if (currentLayer == layerBitmaps.length - 3) {
					animating = false;
					currentLayer = layerBitmaps.length - 1;
					invalidate();
					if (animationEndListener != null) {
						animationEndListener.onAnimationEnd();
					}
				}
			}
		}

		// The last bitmap is drawn on top in every frame, animating or not.
		canvas.drawBitmap(layerBitmaps[layerBitmaps.length - 1], 0, 0, null);
	}

	public interface OnAnimationEndListener {

		void onAnimationEnd();
	}
}
