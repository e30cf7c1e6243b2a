/*
 * Styles every RadioButton child as a joined segment once inflation finishes, with backgrounds and
 * text colours that switch on the checked state, all from the gen_default colour. Only the first
 * and last child positions get rounded outer corners, so the row reads as one bar.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.R;

/**
 * RadioGroup drawn as a segmented control: its radio buttons become joined segments, the checked
 * one filled.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Children exist only after inflation, so styling runs here; buttons added later are left
		// unstyled.
		super.onFinishInflate();
		int color = getResources().getColor(R.color.gen_default);
		float r = 4 * getResources().getDisplayMetrics().density;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) child;
			// The index counts all children, so a non-RadioButton child at either end leaves no
			// button with that rounded side; a single child gets both.
			float left = i == 0 ? r : 0;
			float right = i == count - 1 ? r : 0;
			// Pairs run top-left, top-right, bottom-right, bottom-left, so left corners use left
			// and right corners use right.
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable bg = new StateListDrawable();
			// The checked entry must come first: the empty state set matches everything.
			bg.addState(new int[] { android.R.attr.state_checked }, segment(radii, color, color));
			bg.addState(new int[0], segment(radii, Color.WHITE, color));
			button.setBackground(bg);
			button.setButtonDrawable(null);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { Color.WHITE, color }));
		}
	}

	private GradientDrawable segment(float[] radii, int fill, int stroke) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(radii);
		d.setColor(fill);
		// The stroke is 1dp truncated, e.g. density 1.5 gives 1px.
		d.setStroke((int) getResources().getDisplayMetrics().density, stroke);
		return d;
	}
}
