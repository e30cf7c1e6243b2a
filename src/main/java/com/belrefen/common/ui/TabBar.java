/*
 * Builds one equal-width TextView per title and keeps the checked index in current. A click
 * reaches onClick, which recolours the tabs, redraws the underline and tells the listener only
 * when the index changes; setSelectionIndex does the same without the listener. The underline is
 * painted in dispatchDraw after the children, spanning the checked tab's bounds.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Row of equal text tabs with a line under the checked one.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	public interface OnTabCheckedChangeListener {
		void onTabCheckedChanged(TabBar bar, int index);
	}

	private static final int NORMAL_TEXT = 0xFF666666;

	private OnTabCheckedChangeListener listener;
	private int current;
	private final Paint linePaint = new Paint();
	private final int lineHeight;
	private final int checkedColor;

	public TabBar(Context context) {
		this(context, null);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		checkedColor = getResources().getColor(R.color.gen_default);
		linePaint.setColor(checkedColor);
		// 2dp rounded to pixels, e.g. density 1.5 gives 3.5, truncated to 3.
		lineHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTabs(String[] tabs) {
		removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(tabs[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(0, pad, 0, pad);
			// The index stored here is read back in onClick.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Zero width with weight 1 splits the row equally.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// New tabs always start on the first one, without calling the listener.
		current = 0;
		updateTabs();
	}

	public void setOnTabCheckedChangeListener(OnTabCheckedChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentDisplayIndex() {
		return current;
	}

	/**
	 * checks a tab without calling the listener
	 */
	public void setSelectionIndex(int index) {
		// An index outside the tabs colours none and draws no line, since getChildAt then returns
		// null.
		current = index;
		updateTabs();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (index != current) {
			setSelectionIndex(index);
			if (listener != null) {
				listener.onTabCheckedChanged(this, index);
			}
		}
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			// The cast relies on setTabs having added only TextViews.
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == current);
			tab.setTextColor(i == current ? checkedColor : NORMAL_TEXT);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(current);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
		}
	}
}
