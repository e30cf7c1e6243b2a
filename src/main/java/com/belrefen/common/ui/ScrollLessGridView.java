package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its items, for use inside a ScrollView.
 */
public class ScrollLessGridView extends GridView {

	public ScrollLessGridView(Context context) {
		super(context);
	}

	public ScrollLessGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollLessGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
