/*
 * Draws a line chart of a float series on a fixed 0–120 scale, with dashed grid lines and axis
 * labels in the right margin, and reports taps on the data points. setValues stores the array and
 * clears the cached geometry, and onDraw rebuilds the points list and path from the measured size.
 * Touch handling hit-tests against that same list, so points become tappable only once the series
 * has been drawn. A tap counts only after a delayed PressRunnable has set pressedIndex before the
 * finger lifts; performClick then passes that index and its value to the OnItemClickListener.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {

	private static final int LABEL_TEXT_SIZE = 20;
	private static final int RIGHT_MARGIN = 48;
	private static final int LEFT_MARGIN = 36;
	private static final int TOP_MARGIN = 16;
	private static final int TOUCH_RADIUS = 10;
	/**
	 * Values map linearly so that 120 lands on TOP_MARGIN and 0 on chartHeight - TOP_MARGIN;
	 * values outside 0..120 fall outside that band.
	 */
	private static final float MAX_VALUE = 120.f;
	private static final int COLOR_WHITE = 0xffffffff;
	private static final int COLOR_LABEL_GRAY = 0xff999999;
	private static final int COLOR_GRID = 0xffcccccc;
	private static final int COLOR_POINT_ORANGE = 0xfffeb155;
	private static final int COLOR_LINE_BLUE = 0xff1b9bce;
	private static final String[] AXIS_LABELS = new String[] { "120", "100", "80", "60", "40", "20", "0" };

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int chartWidth;
	private int chartHeight;
	private float[] values;
	/**
	 * Screen centres of the drawn values, in the same order as values; only drawData fills it, and
	 * hit-testing reads it.
	 */
	private List<ChartPoint> points;
	private Path path;
	/**
	 * Index of the point held past the tap timeout, or -1 for none.
	 */
	private int pressedIndex = -1;
	private PressRunnable pressRunnable;
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(ChartView chartView, int position, float value);
	}

	public ChartView(Context context) {
		super(context);
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		labelPaint.setColor(COLOR_LABEL_GRAY);
		labelPaint.setTextSize(LABEL_TEXT_SIZE);
		labelPaint.setTextAlign(Paint.Align.LEFT);

		linePaint.setColor(COLOR_LINE_BLUE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3.f);

		setLayerType(View.LAYER_TYPE_SOFTWARE, gridPaint);//关闭硬件加速
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(COLOR_GRID);
		gridPaint.setStrokeWidth(1.f);

		points = new ArrayList<>();
		path = new Path();
	}

	public void setValues(float[] values) {
		this.values = values;
		// Clearing the points means taps find nothing until the next onDraw rebuilds them for the
		// new array.
		points.clear();
		path.reset();
		postInvalidate();
	}

	public float[] getValues() {
		return values;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		chartWidth = getMeasuredWidth();
		chartHeight = getMeasuredHeight();
	}

	/**
	 * Notifies only when pressedIndex still indexes into values; otherwise it returns the base
	 * View result.
	 */
	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		if (pressedIndex >= 0 && values != null && pressedIndex < values.length) {
			float value = values[pressedIndex];
			result = true;
			if (itemClickListener != null) {
				itemClickListener.onItemClick(this, pressedIndex, value);
			}
		}
		return result;
	}

	private class ChartPoint {
		float x;
		float y;

		public ChartPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Posted with the tap-timeout delay, so a point counts as pressed only after the finger has
	 * stayed on it that long.
	 */
	class PressRunnable implements Runnable {

		private int position = -1;

		public PressRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			pressedIndex = position;
		}

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressedIndex = -1;//清除上次按住的位置
				// The first point whose centre is within TOUCH_RADIUS wins; returning true only on
				// a hit keeps the rest of the gesture coming here.
				int index = findPointIndex(event.getX(), event.getY());
				if (index >= 0) {
					pressRunnable = new PressRunnable(index);
					postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A click needs an expired tap timeout and a lift still within TOUCH_RADIUS of the
				// same point, so sliding off the point drops it.
				if (pressedIndex >= 0 && pressedIndex < points.size()) {
					ChartPoint p = points.get(pressedIndex);
					if (isWithinRadius(p.x, p.y, event.getX(), event.getY())) {
						return performClick();
					}
				} else if (pressRunnable != null) {
					removeCallbacks(pressRunnable);
					pressRunnable = null;
				}
				break;

		}
		return false;
	}

	private int findPointIndex(float x, float y) {
		int index = -1;
		int count = points.size();
		for (int i = 0; i < count; i++) {
			ChartPoint point = points.get(i);
			if (isWithinRadius(point.x, point.y, x, y)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * A touch 6 px right of and 8 px below a centre is 10 px away and still counts.
	 */
	private boolean isWithinRadius(float x1, float y1, float x2, float y2) {
		float radius = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
		return radius <= TOUCH_RADIUS;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(COLOR_WHITE);
		drawGrid(canvas);
		drawData(canvas);
	}

	private void drawData(Canvas canvas) {
		if (values == null || values.length <= 0) {
			return;
		}

		points.clear();
		path.reset();
		int count = values.length;
		// E.g. chartWidth 500 gives 500 - 48 - 72 = 380, so x runs from 36 to 416.
		int lineWidth = chartWidth - RIGHT_MARGIN - LEFT_MARGIN * 2;
		float step = 0;
		// E.g. chartHeight 272 gives (272 - 32) / 120 = 2 px per unit, so 60 sits at y = 16 + 60 *
		// 2 = 136.
		float unit = (chartHeight - TOP_MARGIN * 2) / MAX_VALUE;
		// A single value keeps step at 0 and is drawn at LEFT_MARGIN; five values over 380 px give
		// a step of 95.
		if (count >= 2) {
			step = lineWidth * 1.f / (count - 1);
		}

		for (int i = 0; i < count; i++) {
			float x = LEFT_MARGIN + i * step;
			float y = TOP_MARGIN + (MAX_VALUE - values[i]) * unit;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			path.lineTo(x, y);
			points.add(new ChartPoint(x, y));
		}

		canvas.drawPath(path, linePaint);

		//先画白色实心圆，再画描边圆
		pointPaint.setColor(COLOR_WHITE);
		pointPaint.setStyle(Paint.Style.FILL);
		// Drawn after the line so each white disc hides the line under its marker; radius 12
		// leaves a white rim around the orange ring.
		for (ChartPoint p : points) {
			canvas.drawCircle(p.x, p.y, TOUCH_RADIUS + 2, pointPaint);
		}
		pointPaint.setColor(COLOR_POINT_ORANGE);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setStrokeWidth(3.f);
		for (ChartPoint p : points) {
			canvas.drawCircle(p.x, p.y, TOUCH_RADIUS, pointPaint);
		}
	}


	private void drawGrid(Canvas canvas) {
		DashPathEffect pathEffect = new DashPathEffect(new float[] { 4, 4 }, 1);
		gridPaint.setPathEffect(pathEffect);
		// Integer spacing of the seven grid rows; chartHeight 272 gives 240 / 6 = 40, so lines
		// fall at y = 16, 56, ..., 256, one per 20 value units.
		int unit = (chartHeight - TOP_MARGIN * 2) / (AXIS_LABELS.length - 1);
		for (int i = 0; i < AXIS_LABELS.length; i++) {
			int y = TOP_MARGIN + i * unit;
			canvas.drawLine(0, y, chartWidth - RIGHT_MARGIN, y, gridPaint);
			Rect textBounds = new Rect();
			gridPaint.getTextBounds(AXIS_LABELS[i], 0, AXIS_LABELS[i].length(), textBounds);
			Paint.FontMetricsInt metricsInt = labelPaint.getFontMetricsInt();
			// Moving the baseline by half the font's top-to-bottom extent centres the label
			// vertically on its grid line.
			y = y - (metricsInt.bottom + metricsInt.top) / 2;
			canvas.drawText(AXIS_LABELS[i], chartWidth - RIGHT_MARGIN + 4, y, labelPaint);
		}
	}
}
