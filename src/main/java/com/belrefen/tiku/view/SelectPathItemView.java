/*
 * Shows one path step as an accordion row whose open state lives in a shared SelectPathAdapter.
 * The adapter's selected index is -1 when no row is open, otherwise the open row's position.
 * bindData reads it to choose colors and whether the option list or the chosen-option text is
 * shown. Title clicks toggle that index, and an option click stores the option as the letter index
 * and closes all rows. Each click calls notifyDataSetChanged so every row rebinds. setAdapter must
 * be called before bindData or any click.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.SelectPathAdapter;
import com.belrefen.tiku.model.AnswerOption;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class SelectPathItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private TextView titleView;
	private TextView selectedText;
	private LinearLayout optionLayout;

	private SelectPathAdapter adapter;
	private AnswerOption pathItem;

	private static int DIM_TEXT_COLOR = 0xff5bc9d7;
	private static int HIGHLIGHT_COLOR = 0xfffbbdbd;
	private static int WHITE_COLOR = 0xffffffff;
	/**
	 * True when no row is open or this row is open; rows collapsed while another row is open get
	 * the dim color.
	 */
	private boolean isExpanded;

	private int padding;
	private float density;

	public SelectPathItemView(Context context) {
		super(context);
	}

	public SelectPathItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(SelectPathAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected void initViews() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		density = dm.density;
		// density is read first because dpToPx uses it; at density 1.5, 12 dp gives (int)(18 +
		// 0.5) = 18 px.
		padding = dpToPx(12);
		titleView = (TextView) findViewById(R.id.tk_sp_title);
		selectedText = (TextView) findViewById(R.id.tk_sp_selected_text);
		optionLayout = (LinearLayout) findViewById(R.id.tk_sp_option_layout);
		selectedText.setOnClickListener(this);
		titleView.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		pathItem = (AnswerOption) data;

		isExpanded = adapter.getSelectedIndex() == -1
				|| adapter.getSelectedIndex() == position;
		titleView.setTextColor(isExpanded ? WHITE_COLOR : DIM_TEXT_COLOR);

		titleView.setText(pathItem.getText());
		updateSelectedText();
		// Option views are rebuilt on each bind, so a recycled row never keeps options from an
		// earlier item.
		optionLayout.removeAllViews();
		int count = pathItem.getItems().length;
		for (int k = 0; k < count; k++) {
			TextView tv = new TextView(context);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setTextColor(pathItem.getLetterIndex() == k ? HIGHLIGHT_COLOR
					: WHITE_COLOR);
			tv.setOnClickListener(new OptionClickListener(k));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(pathItem.getItems()[k]);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			optionLayout.addView(tv, params);
		}
		optionLayout.setVisibility(adapter.getSelectedIndex() == position ? View.VISIBLE
				: View.GONE);
	}

	private void updateSelectedText() {
		// With no options this returns early, and the selected text keeps what it showed before.
		if (pathItem.getItems().length < 1) {
			return;
		}
		selectedText.setText(pathItem.getItems()[pathItem.getLetterIndex()]);
		selectedText.setTextColor(isExpanded ? WHITE_COLOR : DIM_TEXT_COLOR);
		selectedText
				.setVisibility(adapter.getSelectedIndex() == position ? View.GONE
						: View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tk_sp_title || id == R.id.tk_sp_selected_text) {
			// A click on the open row sets -1 and closes it; a click on any other row opens this
			// one instead.
			if (adapter.getSelectedIndex() != position) {
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setSelectedIndex(-1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void release() {
	}

	private int dpToPx(float dp) {
		return (int) (dp * density + 0.5f);
	}

	class OptionClickListener implements View.OnClickListener {
		/**
		 * The option's index within this row, not the row's list position.
		 */
		private int position;

		public OptionClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			pathItem.setLetterIndex(position);

			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetChanged();
		}
	}
}
