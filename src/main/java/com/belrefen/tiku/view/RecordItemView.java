package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class RecordItemView extends AbsLinearLayout {

	private TextView textView;

	public RecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordItemView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {

		textView = (TextView) findViewById(R.id.tk_record_item_text);

	}

	@Override
	protected void bindData(Object data) {
		Question item = (Question) data;
		// Removes only the &nbsp; entity. Other entities and markup in the material are shown as
		// they are.
		textView.setText(item.getMaterial().replace("&nbsp;", ""));
	}

	@Override
	protected void release() {
	}
}
