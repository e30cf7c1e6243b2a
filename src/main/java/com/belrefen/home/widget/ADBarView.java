/*
 * Banner carousel: a full-size ViewPager with a row of dot indicators laid over its bottom edge.
 * setAdapter rebuilds the dots from the adapter's real item count and starts a timer that advances
 * the pager every three seconds through run. Because AdBarAdapter reports a near-endless page
 * count, the pager keeps moving forward, and onPageSelected folds each position back onto a dot
 * with modulo. Touching the view pauses the timer, and detaching stops it.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrefen.common.util.CommonUtil;

public class ADBarView extends RelativeLayout implements

		ViewPager.OnPageChangeListener, Runnable {
	/**
	 * ARGB fills for idle and current dots.
	 */
	private static final int COLOR_UNSELECTED = 0xffd8d8d8;
	private static final int COLOR_SELECTED = 0xfff6b456;

	private static final int INTERVAL_MS = 3000;

	/**
	 * Dot diameter and side margin in dp, converted to pixels via CommonUtil.dp2px.
	 */
	private static final int DOT_SIZE = 8;
	private static final int DOT_MARGIN = 4;

	public ADBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ADBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ADBarView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		viewPager = new ViewPager(context);
		viewPager.addOnPageChangeListener(this);
		LayoutParams param = new LayoutParams(

		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(viewPager, param);

		indicatorLayout = new LinearLayout(context);
		LayoutParams indicatorParam = new LayoutParams(

		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		indicatorParam.bottomMargin = CommonUtil.dp2px(this.context, 10);
		indicatorParam.addRule(ALIGN_PARENT_BOTTOM);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(indicatorLayout, indicatorParam);
	}

	private Context context;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private boolean autoScrolling;

	private int pageCount;

	private AdBarAdapter adapter;

	public void reset() {
		adapter = null;
		viewPager.setAdapter(null);
		indicatorLayout.removeAllViews();
		pageCount = 0;
	}

	/**
	 * Clears dots and timer first, so calling it again or with null leaves no stale dots or
	 * pending advances; null keeps the view empty and idle.
	 */
	public void setAdapter(AdBarAdapter adapter) {
		reset();
		stopAutoScroll();
		this.adapter = adapter;
		viewPager.setAdapter(adapter);
		if (adapter != null) {
			pageCount = adapter.getItemCount();
			buildIndicators(0);
			startAutoScroll();
		}
	}

	public AdBarAdapter getAdapter() {
		return adapter;
	}

	public static abstract class AdBarAdapter extends PagerAdapter {
		@Override
		public final int getCount() {
			// An empty adapter yields 0 pages; any other yields Integer.MAX_VALUE, so the pager
			// never reaches an end and run can keep incrementing the position.
			return getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
		}

		public abstract int getItemCount();
	}

	public void startAutoScroll() {
		// Guarded by canAutoScroll, so repeat calls never queue a second runnable.
		if (canAutoScroll()) {
			autoScrolling = true;
			postDelayed(this, INTERVAL_MS);
		}
	}

	public void stopAutoScroll() {
		if (autoScrolling) {
			autoScrolling = false;
			removeCallbacks(this);
		}
	}

	private boolean canAutoScroll() {
		// Needs at least two real items; with one or none there is nothing to rotate.
		return !autoScrolling && getAdapter() != null
				&& getAdapter().getItemCount() > 1;
	}

	public boolean isAutoScrolling() {
		return autoScrolling;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger down pauses rotation and lifting or cancel restarts it, with the full interval
		// before the next advance.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startAutoScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	private void buildIndicators(int startIndex) {
		LinearLayout.LayoutParams layoutParams;
		int size = DOT_SIZE;
		// An out-of-range start, for example 5 with three pages, falls back to the first dot.
		if (startIndex < 0 || startIndex >= pageCount) {
			startIndex = 0;
		}
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = createDot(i == startIndex);
			size = CommonUtil.dp2px(context, DOT_SIZE);
			layoutParams = new LinearLayout.LayoutParams(

			size, size);
			layoutParams.leftMargin = layoutParams.rightMargin = CommonUtil.dp2px(context, DOT_MARGIN);
			indicatorLayout.addView(dot, layoutParams);
		}
	}

	private ImageView createDot(boolean isStart) {
		ImageView dot = new ImageView(context);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(isStart ? COLOR_SELECTED : COLOR_UNSELECTED);
		dot.setImageDrawable(background);

		return dot;
	}

	@Override
	public void run() {
		if (viewPager.getAdapter() != null) {

			// Moves one page forward and reposts itself; the removeCallbacks in stopAutoScroll is
			// what breaks this loop.
			int currentItem = viewPager.getCurrentItem();
			viewPager.setCurrentItem(++currentItem);
			postDelayed(this, INTERVAL_MS);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < pageCount; i++) {
			GradientDrawable background = (GradientDrawable) (

			(ImageView) indicatorLayout.getChildAt(i))
					.getDrawable();
			// With three pages, position 7 gives 7 % 3 = 1, so the second dot is highlighted; the
			// cast relies on each child being an ImageView built by createDot.
			background.setColor(position % pageCount == i ? COLOR_SELECTED
					: COLOR_UNSELECTED);
		}
	}

}
