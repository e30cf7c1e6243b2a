/*
 * Renders one chapter row of an expandable list from a PathNode: its title, a done/total count,
 * and an indicator whose visibility depends on whether the chapter is expanded and has children.
 * Tapping the start button sends event 130 with the bound chapter to the inherited listener.
 * setIndicatorStatus lets the owner rotate the indicator to show the open or closed state.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ChapterItemView extends AbsLinearLayout implements View.OnClickListener {

	private ImageView indicator;
	private TextView titleText;
	private TextView topicNumText;
	private Space spaceView;

	private ImageView startButton;

	private PathNode chapter;

	public ChapterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		indicator = (ImageView) findViewById(R.id.tk_group_indicator);
		spaceView = (Space) findViewById(R.id.tk_space);

		titleText = (TextView) findViewById(R.id.tk_chapter_title);
		topicNumText = (TextView) findViewById(R.id.tk_topic_num_text);

		startButton = (ImageView) findViewById(R.id.tk_chapter_start_btn);
		startButton.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		chapter = (PathNode) data;
		titleText.setText(chapter.getTitle());

		// With 3 of 10 done the label reads 3/10; with none done it is just 10.
		String topicNum = (chapter.getDone() > 0 ? chapter.getDone() + "/" : "")
				+ chapter.getTotal();
		topicNumText.setText(topicNum);

		if (chapter.isExpanded()) {
			indicator.setVisibility(View.GONE);
			spaceView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the indicator's space for chapters without
			// children, so the rows stay aligned.
			indicator
					.setVisibility(chapter.getChildren() != null && !chapter.getChildren().isEmpty() ? View.VISIBLE
							: View.INVISIBLE);
			spaceView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		if (eventListener != null)
			eventListener.onUIEvent((short) 130, chapter);
	}

	public void setIndicatorStatus(boolean opened) {
		if (opened)
			indicator.setRotation(135);
		else
			indicator.setRotation(90);
	}

}
