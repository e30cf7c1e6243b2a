package com.belrefen.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts a number up from 0, optionally inside a format string with the number
 * part coloured.
 */
public class AscendingTextView extends TextView {

	private int duration = 1000;
	/** format string resource with one %d, 0 for the bare number */
	private int format;
	/** characters before and after the number in the formatted text */
	private int prefixLength, suffixLength;
	private int numberColor;
	private boolean styled;
	private ValueAnimator animator;

	public AscendingTextView(Context context) {
		super(context);
	}

	public AscendingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AscendingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param ms length of the count-up
	 */
	public AscendingTextView setDuration(int ms) {
		duration = ms;
		return this;
	}

	public AscendingTextView setFormat(int strRes) {
		format = strRes;
		return this;
	}

	/**
	 * colours the number: the formatted text minus prefixLength leading and suffixLength trailing
	 * characters
	 */
	public AscendingTextView setNumberStyle(int prefixLength, int suffixLength, int color) {
		this.prefixLength = prefixLength;
		this.suffixLength = suffixLength;
		numberColor = color;
		styled = true;
		return this;
	}

	/**
	 * counts up from 0 to number
	 */
	public void setNumber(int number) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				show((Integer) animation.getAnimatedValue());
			}
		});
		show(0);
		animator.start();
	}

	private void show(int value) {
		String text = format != 0 ? getResources().getString(format, value) : String.valueOf(value);
		int end = text.length() - suffixLength;
		if (styled && prefixLength >= 0 && prefixLength < end) {
			SpannableString span = new SpannableString(text);
			span.setSpan(new ForegroundColorSpan(numberColor), prefixLength, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(span);
		} else {
			setText(text);
		}
	}
}
