/*
 * A horizontally scrolling strip of text tabs, held in an inner TabContainer row. The style
 * setters only store values that are read when setTabs builds the tab views, so they must be
 * called before setTabs to take effect. A tap on a tab goes through TabClickListener to
 * setSelectedIndex, which updates the shared selectedIndex and sets the selected flag on every
 * child. That flag drives each tab's background and text colour, and the listener hears only real
 * changes.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends HorizontalScrollView {
	public interface OnTabSelectedListener {
		void onTabSelected(TabLayout tabLayout, int selected);
	}

	private Context context;

	private static final String TAG = "TabLayout";
	private static final int PADDING_DP = 8;
	private static final int TEXT_SIZE_SP = 14;
	private static final int DEFAULT_NORMAL_BG = 0xff394750;
	private static final int DEFAULT_SELECTED_BG = 0xffffffff;
	private static final int DEFAULT_NORMAL_TEXT = 0xff91b9c4;
	private static final int DEFAULT_SELECTED_TEXT = 0xff62a7e2;

	private TabContainer tabContainer;

	private float density;

	private int normalBg = DEFAULT_NORMAL_BG;
	private int selectedBg = DEFAULT_SELECTED_BG;
	private int normalText = DEFAULT_NORMAL_TEXT;
	private int selectedText = DEFAULT_SELECTED_TEXT;
	private boolean showDividers;

	private int tabPadding;
	private int tabTextSize;
	private int selectedIndex;
	private OnTabSelectedListener listener;

	public TabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TabLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;

		// Must be read before setTabPadding runs below, since the padding is converted to pixels
		// at once.
		density = getResources().getDisplayMetrics().density;

		setHorizontalScrollBarEnabled(false);

		tabContainer = new TabContainer(this.context);
		//填充HorizontalScrollView
		addView(tabContainer, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Defaults: 8 dp padding, 14 sp text, and dividers shown.
		setTabPadding(PADDING_DP).setTabTextSize(TEXT_SIZE_SP)
				.setShowDividers(true);
	}

	public TabLayout setTabBackgrounds(int normal, int selected) {
		normalBg = normal;
		selectedBg = selected;
		return this;
	}

	public TabLayout setTabTextColors(int normal, int selected) {
		normalText = normal;
		selectedText = selected;

		return this;
	}

	public TabLayout setShowDividers(boolean show) {
		showDividers = show;
		return this;
	}

	public TabLayout setTabPadding(int padding) {
		// Stored in pixels; at density 1.5, 8 dp gives (int)(12 + 0.5) = 12 px.
		tabPadding = dpToPx(padding);
		return this;
	}

	public TabLayout setTabTextSize(int textSize) {
		// Kept in sp and applied with COMPLEX_UNIT_SP when the tabs are built.
		tabTextSize = textSize;
		return this;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * selectedIndex is not reset here, so the tab at the old index becomes selected in the new
	 * set; if that index is out of range, no tab is selected.
	 */
	public void setTabs(String[] tabTextArr) {
		tabContainer.setTitles(tabTextArr);
	}

	public void setSelectedIndex(int index) {
		int count = tabContainer.getChildCount();
		// Selecting the current index, or an index outside the built tabs, does nothing and fires
		// no callback; since selectedIndex starts at 0, selecting tab 0 first is silent.
		if (index == selectedIndex || index < 0 || index >= count) {
			return;
		}

		selectedIndex = index;
		tabContainer.refreshSelection();
		if (listener != null) {
			listener.onTabSelected(this, selectedIndex);
		}
	}

	public void setOnSelectedChangedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	private int dpToPx(int dp) {
		return (int) (density * dp + 0.5f); //四舍五入
	}

	class TabContainer extends LinearLayout {

		public TabContainer(Context context) {
			super(context);

			setOrientation(LinearLayout.HORIZONTAL);
		}

		/**
		 * 设置各个标签的标题
		 */
		void setTitles(String[] tabTextArr) {
			// Old tabs are always removed first, so a null or empty array leaves the strip empty.
			removeAllViews();

			if (tabTextArr == null || tabTextArr.length <= 0) {
				return;
			}

			int count = tabTextArr.length;
			TextView textView;
			LayoutParams params;
			for (int i = 0; i < count; i++) {
				textView = new TextView(context);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
				// Each tab gets its own ColorStateList and StateListDrawable, built from the
				// colours as they are at this moment.
				textView.setTextColor(createTextColors());
				textView.setBackgroundDrawable(createBackground());
				textView.setPadding(tabPadding, 0, tabPadding, 0);
				textView.setGravity(Gravity.CENTER);

				textView.setText(tabTextArr[i]);
				textView.setOnClickListener(new TabClickListener(i));
				// The new tabs take the current selection directly, because refreshSelection is
				// only called on a change.
				textView.setSelected(i == selectedIndex);

				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				// A 1 px right margin separates each pair of neighbouring tabs; the last tab gets
				// none.
				if (i < count - 1 && showDividers) {
					params.rightMargin = 1;
				}

				addView(textView, params);
			}
		}

		void refreshSelection() {
			int count = getChildCount();
			View view;
			for (int i = 0; i < count; i++) {
				view = getChildAt(i);
				// Only the selected flag changes; the state-based background and text colours then
				// redraw on their own.
				view.setSelected(i == selectedIndex);
			}
		}

		private Drawable createBackground() {
			StateListDrawable drawable = new StateListDrawable();

			// The selected state is listed first because a StateListDrawable uses the first state
			// set that matches; the empty set catches every other state.
			drawable.addState(new int[]{android.R.attr.state_selected},
					new ColorDrawable(selectedBg));
			drawable.addState(new int[]{}, new ColorDrawable(normalBg));

			return drawable;
		}

		private ColorStateList createTextColors() {
			int[][] states = new int[][]{new int[]{android.R.attr.state_selected},
					new int[]{}};
			// The colours line up with the states above: the selected colour for selected tabs,
			// the normal colour for everything else.
			int[] colors = new int[]{selectedText, normalText};

			return new ColorStateList(states, colors);
		}
	}

	/**
	 * Holds the index of the tab it was made for, so a tap selects that tab.
	 */
	class TabClickListener implements OnClickListener {
		private int index;

		public TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			setSelectedIndex(index);
		}

	}
}
