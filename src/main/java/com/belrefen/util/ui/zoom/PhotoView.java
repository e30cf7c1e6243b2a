/*
 * Zooms the image with a pinch and pans it while zoomed by switching the view to MATRIX scale type
 * and editing one shared matrix. Each touch event goes to a scale detector, whose steps call zoom,
 * and to a gesture detector for scrolling (pan) and double tap (reset). The scale field holds the
 * total zoom, kept between 1 and 4; getting back to 1 returns the view to its base scale type.
 */
package com.belrefen.util.ui.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch, pans while zoomed and goes back to its scale type on a
 * double tap.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	/** scale type shown when not zoomed */
	private ScaleType baseType;
	/** zoom relative to the base scale type */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		baseType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				reset();
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		baseType = scaleType;
		scale = 1f;
		super.setScaleType(scaleType);
	}

	private void zoom(float factor, float x, float y) {
		if (getDrawable() == null) {
			return;
		}
		// Seeding the matrix from the current image matrix keeps the picture where the base scale
		// type placed it, so the first pinch does not make it jump.
		if (getScaleType() != ScaleType.MATRIX) {
			// start from what the base scale type shows now
			matrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
		}
		// Clamps the total zoom to 1..4 and shrinks the step to what is left: at scale 3 a factor
		// of 2 gives next 4 and an applied factor of 4/3.
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = next / scale;
		scale = next;
		matrix.postScale(factor, factor, x, y);
		if (scale == 1f) {
			reset();
		} else {
			setImageMatrix(matrix);
		}
	}

	private void reset() {
		scale = 1f;
		super.setScaleType(baseType);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, this asks the parent not to intercept the drag, so a scrolling container
		// does not take the pan.
		if (scale > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
