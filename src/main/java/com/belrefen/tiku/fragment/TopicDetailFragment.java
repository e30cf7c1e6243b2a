package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.model.Question;

import java.util.List;

/**
 * 已完成练习的答题卡：main.pendingQuestions 为全部题目，main.wrongQuestions 为错题；点题号或按钮进入解析。
 */
public class TopicDetailFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener {

	private List<Question> allQuestions;
	private List<Question> wrongQuestions;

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

		View wrongButton = rootView2.findViewById(R.id.tk_report_analysis_wrong);
		wrongButton.setOnClickListener(this);
		wrongButton.setEnabled(wrongQuestions != null && wrongQuestions.size() > 0);
		rootView2.findViewById(R.id.tk_report_analysis_all).setOnClickListener(this);

		SubmitGridAdapter adapter = new SubmitGridAdapter(allQuestions);
		adapter.setShowAnswer(true);
		adapter.setUndoAsWrong(true);
		GridView grid = (GridView) rootView2.findViewById(R.id.tk_report_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_report_analysis_all) {
			openAnalysis(allQuestions, 0);
		} else if (id == R.id.tk_report_analysis_wrong) {
			openAnalysis(wrongQuestions, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openAnalysis(allQuestions, position);
	}

	/** The same hand-over as ReportFragment: the question page opens in analysis mode (130). */
	private void openAnalysis(List<Question> questions, int index) {
		ExamState.getMain().index = index;
		ExamState.getMain().status = 130;
		ExamState.getMain().questions = questions;
		ExamState.currentCode = 103;
		sendEvent((short) 5);
	}
}
