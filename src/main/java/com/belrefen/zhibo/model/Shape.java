/*
 * Parses one whiteboard annotation from JSON and draws it on an Android Canvas, scaled to a target
 * rectangle. parse accepts only pencil strokes and finished rectangles. It returns null for
 * anything else or for data readFields cannot read. Points are percentages of the rectangle,
 * paired as x then y, and the line width scales with the rectangle's width. All instances share
 * one static Path for pencil drawing, so draw calls must not overlap across threads.
 */
package com.belrefen.zhibo.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Shape {

	public static final byte TYPE_PENCIL = 0x00000001;

	public static final byte TYPE_RECTANGLE = 0x00000002;

	public byte type;

	private static Path sharedPath;

	private float[] points;

	private int color;

	private float thickness;

	private Paint paint = new Paint();

	/**
	 * Rectangles count only with status DRAW_END, so in-progress ones are dropped, while pencil
	 * shapes pass with any status.
	 */
	public static final Shape parse(JSONObject jsonObject) {
		int type = 0;
		String typeName = jsonObject.optString("type");
		String status = jsonObject.optString("status");
		if (typeName.equals("rectangle")) {
			if (status.equals("DRAW_END"))
				type = TYPE_RECTANGLE;
		} else if (typeName.equals("pencil"))
			type = TYPE_PENCIL;
		if (type > 0) {
			Shape shape = new Shape();
			shape.type = (byte) type;
			try {
				shape.readFields(jsonObject);
			} catch (Exception e) {
				return null;
			}
			return shape;
		}
		return null;
	}

	/**
	 * Scales thickness to a 1024-wide reference with a floor of 0.5. Thickness 2 gives 1.0 on a
	 * 512-wide rect, while on a 100-wide rect 0.195 is raised to 0.5.
	 */
	public final void draw(Canvas canvas, Rect rect) {
		paint.setColor(color);
		float f = thickness * rect.width() / 1024;
		if (f < .5f)
			f = .5f;
		paint.setStrokeWidth(f);
		int x;
		int y;
		switch (type) {
		case TYPE_PENCIL:
			// At least two x/y pairs are needed to draw a line.
			if (points.length > 3) {
				if (sharedPath == null)
					sharedPath = new Path();
				else
					sharedPath.reset();
				// points are percentages of the target rect, stored as x/y pairs
				for (int i = 0; i < points.length; i += 2) {
					x = (int) (points[i + 0] * rect.width() / 100) + rect.left;
					y = (int) (points[i + 1] * rect.height() / 100) + rect.top;
					if (i == 0)
						sharedPath.moveTo(x, y);
					else
						sharedPath.lineTo(x, y);
				}
				canvas.drawPath(sharedPath, paint);
			}
			break;
		// For points {10,20,50,80} on a 200x100 rect at 0,0, the rectangle spans x 20..100 and y
		// 20..80.
		case TYPE_RECTANGLE:
			int x1 = (int) (points[0] * rect.width() / 100) + rect.left;
			int x2 = (int) (points[2] * rect.width() / 100) + rect.left;
			int y1 = (int) (points[1] * rect.height() / 100) + rect.top;
			int y2 = (int) (points[3] * rect.height() / 100) + rect.top;
			canvas.drawRect(x1, y1, x2, y2, paint);
			break;
		}
	}

	private Shape() {
		paint.setStyle(Paint.Style.STROKE);
	}

	private final void readFields(JSONObject jsonObject) throws Exception {
		// Forces the alpha byte to FF so a plain RGB value draws opaque, e.g. 0xFF0000 becomes
		// 0xFFFF0000.
		color = 0xFF000000 | jsonObject.optInt("color");
		thickness = jsonObject.optInt("thickness");
		JSONArray jsonArray = jsonObject.optJSONArray("points");
		points = new float[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++)
			points[i] = (float) jsonArray.getDouble(i);
		// Orders the corners so points[0..1] hold the smaller x and y, e.g. {50,20,10,80} becomes
		// {10,20,50,80}. Fewer than four points throws here, and parse then returns null.
		if (type == TYPE_RECTANGLE) {
			if (points[0] > points[2]) {
				float t = points[2];
				points[2] = points[0];
				points[0] = t;
			}
			if (points[1] > points[3]) {
				float t = points[3];
				points[3] = points[1];
				points[1] = t;
			}
		}
	}

}
