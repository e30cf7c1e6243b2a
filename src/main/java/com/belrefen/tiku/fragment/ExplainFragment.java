/*
 * Shows the current practice question's material as the title of an explanation page and connects
 * the title-bar buttons to the parent listener. loadData calls loadContent, which closes the
 * activity when the shared practice state holds no question. Only when a question is found are the
 * answer-sheet action and a close or back button added.
 */
package com.belrefen.tiku.fragment;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.TitleBar;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 查看整体解析 | 查看回顾试题解析
 */
@SuppressLint("ValidFragment")
public class ExplainFragment extends BaseTitleFragment {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	public ExplainFragment(UIEventListener l) {
		parentListener = l;
	}

	public UIEventListener parentListener;

	@Override
	public void loadData() {
		super.loadData();
		if (loadContent()) {
			// The answer-sheet action is offered only when mockModule is exactly 1.
			if (ExamState.getPractice().mockModule == 1) {
				createTextAction(R.string.tk_answer_sheet).setOnClickListener(
						this);
			}
			// The submitted flag is set when ReadingDetailFragment opens a recommended question.
			// It is cleared here, so the close text button appears once for that opening and a
			// later load gets the normal back button.
			if (ExamState.getPractice().submitted) {
				ExamState.getPractice().submitted = false;
				TitleBar.createLeftTextButton(activity, titleBar, R.string.gen_close)
						.setOnClickListener(this);
			} else {
				createBackButton();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			// a text button replaces the back arrow when opened from a recommendation
			if (v instanceof TextView) {
				parentListener.onUIEvent((short) 143);
			} else {
				finishActivity();
			}
		} else if (id == R.id.gen_btn_topright) {
			parentListener.onUIEvent((short) 144);
		}
	}

	public boolean loadContent() {
		Question question = ExamState.getPractice().currentQuestion;
		if (question == null) {
			finishActivity();
			return false;
		}
		// A missing material yields an empty title.
		String name = question.getMaterial() == null ? "" : "" + question.getMaterial();
		// Only material that looks like HTML, containing a paragraph tag or a carriage return, is
		// converted to plain text; other strings are used as they are.
		if (name.contains("<p>") || name.contains("\r")) {
			name = Html.fromHtml(name).toString();
		}
		setTitleText(name);
		return true;
	}
}
