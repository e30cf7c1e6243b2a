/*
 * Draws a circular progress ring: a thin full-circle track plus a thicker arc whose sweep is
 * proportional to progress out of 100. onMeasure forces a square so the arcs come out circular,
 * and setProgress only stores the value and schedules a redraw.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

	private static final float MAX_PROGRESS = 100.f;
	private static final int COLOR_WHITE = 0xffffffff;
	private static final int TRACK_COLOR = 0xffc8d0df;
	private static final int PROGRESS_COLOR = 0xffffb457;
	private static final int TRACK_STROKE_WIDTH = 8;
	private static final int PROGRESS_STROKE_WIDTH = 16;
	private float progress;
	private int viewWidth;
	private int viewHeight;
	private Paint paint;

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// A non-square measurement shrinks to its smaller side, e.g. 300 x 200 becomes 200 x 200.
		if (viewWidth != viewHeight) {
			//取较小值设定为直径
			int lValue = Math.min(viewWidth, viewHeight);
			setMeasuredDimension(lValue, lValue);
			viewWidth = viewHeight = lValue;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(COLOR_WHITE);
		drawProgress(canvas);
	}

	private void drawProgress(Canvas canvas) {
		paint.setColor(TRACK_COLOR);
		paint.setStrokeWidth(TRACK_STROKE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		// Insetting by 8 px keeps the 16 px progress stroke, which is centred on the arc, inside
		// the view bounds.
		int padding = TRACK_STROKE_WIDTH;
		RectF arcRect = new RectF(padding, padding, viewWidth - padding, viewHeight - padding);
		canvas.drawArc(arcRect, 0, 360, false, paint);

		paint.setColor(PROGRESS_COLOR);
		paint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
		// The arc starts at 12 o'clock and the negative sweep runs counterclockwise; progress 25
		// sweeps -90 degrees to 9 o'clock.
		canvas.drawArc(arcRect, -90, -360 * progress / MAX_PROGRESS, false, paint);
	}
}
