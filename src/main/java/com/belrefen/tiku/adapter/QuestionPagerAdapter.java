/*
 * Builds a new DoQuestionItemView page for each position on demand and removes it when the pager
 * drops it; pages are never reused. Each page receives the same listener and the canShowAnswer and
 * isChild flags, then initViews, then bindQuestion with its position and the total count. The page
 * view is also the key object, so isViewFromObject compares by identity.
 */
package com.belrefen.tiku.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.DoQuestionItemView;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 做题页的题目适配器：每页一个 {@link DoQuestionItemView}，复合题的子题也用它
 */
public class QuestionPagerAdapter extends PagerAdapter {

	private List<Question> questions;
	private UIEventListener listener;
	private boolean canShowAnswer;
	private boolean isChild;

	public QuestionPagerAdapter(List<Question> questions, UIEventListener listener, boolean canShowAnswer,
			boolean isChild) {
		this.questions = questions;
		this.listener = listener;
		this.canShowAnswer = canShowAnswer;
		this.isChild = isChild;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DoQuestionItemView item = (DoQuestionItemView) LayoutInflater.from(container.getContext())
				.inflate(R.layout.tk_item_do_question, container, false);
		// The setters run before initViews and bindQuestion, so the flags are in place when the
		// page is built.
		item.setUIEventListener(listener);
		item.setCanShowAnswer(canShowAnswer);
		item.setIsChild(isChild);
		item.initViews();
		// Passes the total as well, e.g. position 2 with a count of 10 for the third of ten
		// questions.
		item.bindQuestion(questions.get(position), position, getCount());
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives a pager with no pages.
		return questions == null ? 0 : questions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
