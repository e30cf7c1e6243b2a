/*
 * Shows one question type as a row of name, count and a coloured divider. The constructors inflate
 * the layout into this view and cache its three children, and setType copies a QuestionType's
 * name, numeric value and colour into those children.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.QuestionType;

public class QuestionTypeView extends LinearLayout {

	protected Context context;
	
	private TextView nameText;
	private TextView numText;
	private View dividerView;

	public QuestionTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public QuestionTypeView(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {

		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.tk_view_question_type, this);

		nameText = (TextView) findViewById(R.id.tk_qt_name_text);
		numText = (TextView) findViewById(R.id.tk_qt_num_text);
		dividerView = findViewById(R.id.tk_qt_divide_view);
	}

	public void setType(QuestionType type) {
		
		nameText.setText(type.getName());
		// Joining the value to an empty string passes it as text, so an int value is never taken
		// by the setText overload that reads a string resource id.
		numText.setText("" + type.getValue());

		dividerView.setBackgroundColor(type.getColor());
	}

}
