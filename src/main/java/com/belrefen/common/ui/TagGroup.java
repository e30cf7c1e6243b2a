/*
 * Creates one rounded, outlined TextView per tag string and arranges them in rows. onMeasure and
 * onLayout apply the same wrapping rule: a child starts a new row when it would pass the right
 * edge, unless it is already first on its row, with spacing between children and between rows. The
 * tags array is kept so a click can report the text along with its index.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Lays out tags as small framed labels, left to right, wrapping onto new lines.
 */
public class TagGroup extends ViewGroup implements View.OnClickListener {

	public interface OnTagClickListener {
		void onTagClick(int position, String tag);
	}

	private OnTagClickListener listener;
	private String[] tags;
	private final int spacing;

	public TagGroup(Context context) {
		this(context, null);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(8);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	public void setTags(String[] tags) {
		// Kept so onClick can map a view's index back to its text.
		this.tags = tags;
		removeAllViews();
		int color = getResources().getColor(R.color.gen_default);
		for (int i = 0; i < tags.length; i++) {
			TextView tag = new TextView(getContext());
			tag.setText(tags[i]);
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tag.setTextColor(color);
			tag.setPadding(dp(10), dp(4), dp(10), dp(4));
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(dp(12));
			bg.setStroke(dp(1), color);
			tag.setBackground(bg);
			// Index read back in onClick.
			tag.setTag(i);
			tag.setOnClickListener(this);
			addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			int position = (Integer) v.getTag();
			listener.onTagClick(position, tags[position]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit nothing wraps and every tag sits on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, lineHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The group's own specs are used, less its padding.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 check puts a tag wider than the row alone on its row instead of leaving an
			// empty row before it.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			// x includes a trailing gap, removed for width: tags of 50 and 60 with spacing 8 give
			// x = 126 and width = 118.
			x += w + spacing;
			width = Math.max(width, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The last row is added here because the loop adds rows only on wrapping; with no children
		// the height is just the padding.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same rule as onMeasure, in padded coordinates, so rows land where their heights were
			// measured.
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += lineHeight + spacing;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel, e.g. 8dp at density 1.5 gives 12.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
