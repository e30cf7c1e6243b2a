/*
 * Shows the days left until a given time as three CountDownText digits, counting up from zero to
 * the target in a short ValueAnimator run. setCountDown computes the day count and starts the
 * animation, and each update splits the current value into digits.
 */
package com.belrefen.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixberix.tiku.cfa.R;

public class CountDownView extends LinearLayout implements
		ValueAnimator.AnimatorUpdateListener {

	public static final int DIGIT_SIZE = 48;
	public static final int DIGIT_COLOR = 0xffffffff;

	private static final int DEFAULT_DURATION = 600;
	private int duration = DEFAULT_DURATION;

	private CountDownText hundredsText, tensText, unitsText;

	public CountDownView(Context context) {
		super(context);
		initViews(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.home_count_down, this);

		hundredsText = (CountDownText) findViewById(R.id.cd_first_text);
		tensText = (CountDownText) findViewById(R.id.cd_second_text);
		unitsText = (CountDownText) findViewById(R.id.cd_third_text);
	}

	/**
	 * Animation length in ms; affects only later setCountDown calls.
	 */
	public CountDownView setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public void setCountDown(long endTime) {
		// endTime is in seconds, hence the factor 1000 against the millisecond clock; zero,
		// negative or past times show 000.
		long remaining = endTime > 0 ? endTime * 1000 - System
				.currentTimeMillis() : 0;
		if (remaining > 0) {
			ValueAnimator animator = ValueAnimator.ofInt(0,
					(int) Math.ceil(remaining / (24 * 60 * 60 * 1000.0)));
			animator.setDuration(duration);
			animator.addUpdateListener(this);
			animator.start();
		} else {
			setInternalCountDown(0);
		}
	}

	private void setInternalCountDown(int remainingDay) {
		int units = remainingDay % 10;
		int tens = remainingDay / 10 % 10;
		// The hundreds digit is not reduced modulo 10, so 237 shows 2, 3, 7 while 1234 shows 12,
		// 3, 4.
		int hundreds = remainingDay / 100;

		hundredsText.setNumber(hundreds);
		tensText.setNumber(tens);
		unitsText.setNumber(units);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		setInternalCountDown((Integer) animation.getAnimatedValue());
	}
}
