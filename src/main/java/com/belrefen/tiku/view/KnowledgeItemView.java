/*
 * Shows one knowledge item from an exam report as a colored tag and a title. When its button is
 * pressed, it sends AbilityFragment.ACTION_LOAD with that item.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.fragment.AbilityFragment;
import com.belrefen.tiku.model.ExamReport;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class KnowledgeItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private View tagView;
	private TextView titleText;
	private Button button;

	private ExamReport.KnowledgeItem item;
	
	/**
	 * Tag fills are picked by list position modulo the array length, so they repeat every five
	 * rows.
	 */
	private static final int[] COLORS = {0xffffffff, 0xffdddddd, 
		0xffcccccc, 0xffbbbbbb, 0xffaaaaaa};

	public KnowledgeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {

		tagView = findViewById(R.id.tk_item_tag);
		titleText = (TextView) findViewById(R.id.tk_knowledge_title_text);
		button = (Button) findViewById(R.id.tk_knowledge_btn);
		button.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		item = (ExamReport.KnowledgeItem) data;
		// A new drawable is built on each bind, so a stroke never carries over from an earlier
		// row.
		GradientDrawable gradientDrawable = new GradientDrawable();
		// Rows at multiples of five, such as 0, 5 and 10, get the first fill plus a stroke in the
		// app main color. Row 7 takes index 2 and gets no stroke.
		if (position % COLORS.length == 0) {
			gradientDrawable.setStroke(1, getResources().getColor(
					R.color.app_main_color));;
		}
		gradientDrawable.setColor(COLORS[position % COLORS.length]);
		gradientDrawable.setCornerRadius(4);
		tagView.setBackgroundDrawable(gradientDrawable);
		titleText.setText(item.getTitle());
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View view) {
		// Sends ACTION_LOAD with the bound knowledge item.
		if (view.getId() == R.id.tk_knowledge_btn) {
			if (eventListener != null) {
				eventListener.onUIEvent(AbilityFragment.ACTION_LOAD, item);
			}
		}
	}
}
