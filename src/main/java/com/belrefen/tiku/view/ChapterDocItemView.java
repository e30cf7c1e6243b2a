/*
 * Shows a single document node in a chapter list by putting the bound PathNode's title into one
 * text view; it has no click handling or state of its own.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ChapterDocItemView extends AbsLinearLayout {

	private TextView titleText;

	public ChapterDocItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tk_doc_title);
	}

	@Override
	protected void bindData(Object data) {
		PathNode doc = (PathNode) data;
		titleText.setText(doc.getTitle());
	}

	@Override
	protected void release() {

	}
}
