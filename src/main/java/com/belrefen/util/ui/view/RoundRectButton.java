package com.belrefen.util.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn on a rounded rectangle whose colour follows the pressed and enabled state.
 * The background from XML stays until one of the colour setters is called.
 */
public class RoundRectButton extends Button {

	private static final int DEFAULT_DISABLED = 0xFFDDDDDD;

	private int normalColor = Color.TRANSPARENT;
	private int pressedColor = Color.TRANSPARENT;
	private int disabledColor = DEFAULT_DISABLED;
	/** corner radius in dp */
	private int corner;
	private boolean colored;

	public RoundRectButton(Context context) {
		super(context);
	}

	public RoundRectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundRectButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * one colour: pressed is a darker shade of it, disabled is light grey
	 */
	public void setBgColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.85f;
		setColors(color, Color.HSVToColor(Color.alpha(color), hsv), DEFAULT_DISABLED);
	}

	public void setColors(int normal, int pressed, int disabled) {
		normalColor = normal;
		pressedColor = pressed;
		disabledColor = disabled;
		colored = true;
		updateBackground();
	}

	/**
	 * @param radius corner radius in dp
	 */
	public void setCorner(int radius) {
		corner = radius;
		if (colored) {
			updateBackground();
		}
	}

	private void updateBackground() {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled }, shape(disabledColor));
		states.addState(new int[] { android.R.attr.state_pressed }, shape(pressedColor));
		states.addState(new int[0], shape(normalColor));
		setBackground(states);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(corner * getResources().getDisplayMetrics().density);
		return d;
	}
}
