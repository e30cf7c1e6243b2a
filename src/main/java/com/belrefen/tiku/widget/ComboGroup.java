/*
 * Lays out selectable text chips in a three-column grid and tracks one selected index. setTexts
 * rebuilds one ChoiceItem per string with the first selected; a chip click goes through its
 * ItemClickListener to setSelection, which updates every chip's selected state and notifies the
 * OnSelectedChangedListener. Sizes are converted from dp once in init, and onMeasure computes the
 * item width that onLayout then applies.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ComboGroup extends ViewGroup {
	private static final int SELECTED_COLOR = 0xff08bae1;
	private static final String TAG = "ComboGroup";

	private static final int ITEM_SPACING = 6;
	private static final int ITEM_HEIGHT = 36;
	private int itemWidth;
	private String[] texts;
	private int selection;//item选择位置

	private float density;
	private int spacing;
	private int itemHeight;
	private OnSelectedChangedListener selectedListener;
	private Context context;


	public ComboGroup(Context context) {
		super(context);
		init(context);
	}

	public ComboGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ComboGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		density = getResources().getDisplayMetrics().density;
		spacing = dp(ITEM_SPACING);
		itemHeight = dp(ITEM_HEIGHT);
	}

	public void setOnSelectedChangedListener(OnSelectedChangedListener l) {
		selectedListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows round up, so 7 chips need 3; at density 2 (height 72, spacing 12) that is 3 * 72 +
		// 2 * 12 = 240 plus padding, and no chips gives padding only.
		int row = (int) Math.ceil(getChildCount() / 3.0);
		int height = getPaddingTop() + getPaddingBottom() + itemHeight * row + Math.max(0, row - 1) * spacing;
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
		// Children are never measured; this shared width, left after padding and the two column
		// gaps, is applied directly in onLayout.
		itemWidth = (width - getPaddingLeft() - getPaddingRight() - spacing * 2) / 3;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// The cast requires every child to be a ChoiceItem.
			ChoiceItem child = (ChoiceItem) getChildAt(i);
			int row = i / 3;
			int col = i % 3;
			int left = itemWidth * col + col * spacing + getPaddingLeft();
			int top = itemHeight * row + row * spacing + getPaddingTop();
			int right = left + itemWidth;
			int bottom = top + itemHeight;
			child.layout(left, top, right, bottom);
			child.postInvalidate();
		}
	}


	private void rebuildItems() {
		removeAllViews();
		// Rebuilding resets the selection to the first chip without notifying the listener.
		selection = 0;
		if (texts != null && texts.length > 0) {
			int count = texts.length;
			for (int i = 0; i < count; i++) {
				ChoiceItem item = new ChoiceItem(context);
				item.setText(texts[i]);
				item.setOnClickListener(new ItemClickListener(i));
				if (i == 0) {
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
				addView(item);
			}
		}
	}

	/**
	 * Any index is stored and reported; only the chip at that index, if one exists, ends up
	 * selected, and the listener fires even when the index is unchanged.
	 */
	public void setSelection(int sel) {
		selection = sel;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ChoiceItem comb = (ChoiceItem) getChildAt(i);
			comb.setSelected(i == sel);
		}
		if (selectedListener != null) {
			selectedListener.onSelectedChanged(this, selection);
		}
	}

	class ItemClickListener implements View.OnClickListener {
		private int index;//点击的位置

		public ItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			setSelection(index);
		}
	}

	public int getSelection() {
		return selection;
	}

	public void setTexts(String[] texts) {
		this.texts = texts;
		rebuildItems();
	}

	private int dp(int d) {
		// Rounds to the nearest pixel, e.g. 6 dp at density 1.5 gives (int) (9.0 + 0.5) = 9.
		return (int) (d * density + 0.5f);
	}

	public interface OnSelectedChangedListener {
		void onSelectedChanged(ComboGroup group, int index);
	}

	class ChoiceItem extends View {
		private Paint textPaint;
		private ColorStateList textColors;
		private int textSize;
		private String text;

		public ChoiceItem(Context context) {
			super(context);
			initStyle();
		}

		private void initStyle() {
			StateListDrawable stateListDrawable = new StateListDrawable();
			GradientDrawable normal = new GradientDrawable();
			normal.setCornerRadius(12.f);
			normal.setStroke(2, 0xffb6b6b6);
			normal.setColor(0xffffffff);

			GradientDrawable selected = new GradientDrawable();
			selected.setCornerRadius(12.f);
			selected.setColor(SELECTED_COLOR);
			stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selected);
			// The empty state set matches every state and the first match wins, so the selected
			// drawable must come first; the color list below follows the same rule.
			stateListDrawable.addState(new int[] {}, normal);
			setBackground(stateListDrawable);
			setPadding(spacing, 0, spacing, 0);

			int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };
			textColors = new ColorStateList(states, new int[] { 0xffffffff, 0xff9b9b9b });
			textSize = dp(13);
			textPaint = new TextPaint();
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int color = textColors.getColorForState(getDrawableState(), 0);
			textPaint.setColor(color);
			int x = canvas.getWidth() / 2;
			// Offsetting the centre by half of descent plus ascent puts the text's vertical middle
			// on the chip's centre line.
			int y = (int) (canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2);
			canvas.drawText(text, x, y, textPaint);
		}

	}

}
