/*
 * A button that steps through a fixed cycle of icon and label pairs. setSteps supplies the pairs
 * and shows the first one, and each click moves to the next pair until the last, then reports the
 * previous step to the OnStepChangeListener. setStep must come after setSteps, because the step
 * count stays zero until then.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belrefen.tiku.R;

public class StepButton extends Button implements View.OnClickListener {
	public interface OnStepChangeListener {
		void onStepChanged(StepButton stepBtn, int oldStep);
	}

	private OnStepChangeListener stepChangeListener;
	private int step;
	private int stepCount;
	private int[] drawables;
	private String[] labels;

	public StepButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public StepButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public StepButton(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {
		setBackgroundResource(R.drawable.gen_btn_bg);
		// The gap is given in raw pixels, not dp.
		setCompoundDrawablePadding(12);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int old = step;
		// The last step is sticky; with three steps, a click at step 2 leaves it at step 2.
		if (old < stepCount - 1) {
			setStep(old + 1);
		}
		// The listener fires on every click, even when the step did not change; it then receives
		// the current step as oldStep.
		if (stepChangeListener != null) {
			stepChangeListener.onStepChanged(this, old);
		}
	}

	public void setOnStepChangeListener(OnStepChangeListener listener) {
		stepChangeListener = listener;
	}

	/**
	 * Both arrays must be non-null and of the same non-zero length, and each index pairs a
	 * drawable resource id with its label.
	 */
	public void setSteps(int[] drawables, String[] texts) {
		if (drawables == null
				|| texts == null
				|| (drawables.length != texts.length || drawables.length == 0)) {
			throw new IllegalArgumentException(
					"drawables or texts cannot be null "
							+ "and drawables's length must be equal texts's length");
		}
		this.drawables = drawables;
		labels = texts;
		stepCount = drawables.length;
		// Every new set of steps starts again from the first pair.
		setStep(0);
	}

	public void setStep(int step) {
		// Valid steps run from 0 to stepCount - 1; before setSteps, stepCount is 0, so every call
		// throws.
		if (step < 0 || step >= stepCount) {
			throw new IllegalArgumentException(
					"step must be great than 0 and less than " + stepCount);
		}
		this.step = step;
		Drawable drawable = ContextCompat
				.getDrawable(getContext(), drawables[step]);
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable is given its
		// intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		setCompoundDrawables(drawable, null, null, null);
		setText(labels[step]);
	}

	public int getStep() {
		return step;
	}

	public int getSteps() {
		return stepCount;
	}
}
