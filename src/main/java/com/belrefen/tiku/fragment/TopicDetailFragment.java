/*
 * Reuses ReportFragment's handlers to show the answer sheet of a finished practice. All questions
 * and the wrong questions are read from ExamState.getMain() instead of from a report. The grid and
 * both analysis buttons use this fragment as their listener, so the handling is inherited.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.GridView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitGridAdapter;

/**
 * 已完成练习的答题卡：main.pendingQuestions 为全部题目，main.wrongQuestions 为错题；点题号或按钮像成绩报告一样进入解析。
 */
public class TopicDetailFragment extends ReportFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_topic_detail;
	}

	@Override
	public void loadData() {
		createBackButton();
		setTitle(R.string.tk_answer_sheet);
		allQuestions = ExamState.getMain().pendingQuestions;
		wrongQuestions = ExamState.getMain().wrongQuestions;

		View wrongButton = pageRoot.findViewById(R.id.tk_report_analysis_wrong);
		wrongButton.setOnClickListener(this);
		// The wrong-only button is disabled when the wrong list is null or empty.
		wrongButton.setEnabled(wrongQuestions != null && wrongQuestions.size() > 0);
		pageRoot.findViewById(R.id.tk_report_analysis_all).setOnClickListener(this);

		SubmitGridAdapter adapter = new SubmitGridAdapter(allQuestions);
		// The grid shows the correct answers on each cell.
		adapter.setShowAnswer(true);
		adapter.setUndoAsWrong(true);
		GridView grid = (GridView) pageRoot.findViewById(R.id.tk_report_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}
}
