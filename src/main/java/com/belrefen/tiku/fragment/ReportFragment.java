/*
 * Shows the result of a finished test. loadData binds the views, styles the two analysis buttons
 * and starts a TestReportRequest for the paper ids held in ExamState.getMain(). onTaskComplete
 * then fills either the accuracy panel or the score panel, plus the per-type stats list and the
 * question grid, or it shows the request's error message. The analysis buttons and grid taps all
 * go through openAnalysis, which writes the chosen list, start index and submit status into
 * ExamState.getMain() and sends event 5. release frees the request.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.ui.ScrollLessListView;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.ReportAdapter;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.exam.TestReportRequest;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.view.RoundRectButton;

import java.util.List;

/**
 * 统计报告界面
 */
public class ReportFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener, RequestContext{
	
	private ViewFlipper flipper;
	private TextView typeText;
	private TextView unitText;
	private TextView scoreText;
	private TextView avgText;
	private TextView beatText;
	private TextView rankText;
	private TextView totalText;
	private TextView rightText;
	private RoundRectButton analysisAllButton;
	private RoundRectButton analysisWrongButton;
	private View statsContent;
	private ScrollLessListView statsList;
	private ReportAdapter statsAdapter;
	private ScrollLessGridView questionGrid;
	private SubmitGridAdapter questionAdapter;

	/**
	 * Request code given to TestReportRequest. onTaskComplete handles a result only when it equals
	 * this value, so any other result leaves the loading indicator showing.
	 */
	private short taskType = 1;
	private TestReportRequest reportTask;
	/**
	 * Both lists stay null until a successful report arrives. allQuestions also backs the grid, so
	 * a grid position indexes straight into it.
	 */
	protected List<Question> allQuestions;
	protected List<Question> wrongQuestions;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_report;
	}

	@Override
	public void loadData() {
		createBackButton();
		setTitleText(getString(R.string.tk_report_title));
		flipper = (ViewFlipper) pageRoot.findViewById(R.id.tk_report_flipper);
		typeText = (TextView) pageRoot.findViewById(R.id.tk_report_type_text);
		unitText = (TextView) pageRoot.findViewById(R.id.tk_report_unit_text);
		scoreText = (TextView) pageRoot.findViewById(R.id.tk_report_score_text);
		avgText = (TextView) pageRoot.findViewById(R.id.tk_report_avg_text);
		beatText = (TextView) pageRoot.findViewById(R.id.tk_report_beat_text);
		rankText = (TextView) pageRoot.findViewById(R.id.tk_report_rank_text);
		
		totalText = (TextView) pageRoot.findViewById(R.id.tk_total_text);
		rightText = (TextView) pageRoot.findViewById(R.id.tk_right_text);
		
		int color1 = getResources().getColor(R.color.app_main_color);
		analysisAllButton = (RoundRectButton) pageRoot.findViewById(R.id.tk_report_analysis_all);
		analysisAllButton.setColors(color1, 0xFF08B0E1, 0xFFDDDDDD);
		analysisAllButton.setCorner(18);
		// The fragment is the click listener for both buttons, and onClick tells them apart by
		// view id.
		analysisAllButton.setOnClickListener(this);
		analysisWrongButton = (RoundRectButton) pageRoot.findViewById(R.id.tk_report_analysis_wrong);
		analysisWrongButton.setColors(0xFF0CD172, 0xFF0CA072, 0xFFDDDDDD);
		analysisWrongButton.setCorner(18);
		analysisWrongButton.setOnClickListener(this);
		statsContent = pageRoot.findViewById(R.id.tk_report_stats_content);
		statsList = (ScrollLessListView) pageRoot.findViewById(R.id.tk_report_stats_list);
		statsAdapter = new ReportAdapter(activity);
		statsList.setAdapter(statsAdapter);
		
		questionGrid = (ScrollLessGridView) pageRoot.findViewById(R.id.tk_report_grid);
		questionGrid.setOnItemClickListener(this);

		// onTaskComplete hides this again as soon as the matching result comes back, whether or
		// not the report succeeded.
		showLoading();
		// The request must capture paperDataId and paperDataLogId before the next line resets
		// paperDataLogId; swapping the two lines would send a log id of 0.
		reportTask = new TestReportRequest(this, taskType, ExamState.getMain().paperDataId, ExamState.getMain().paperDataLogId);
		reportTask.start();
		// paperDataLogId is cleared once this report has taken it.
		ExamState.getMain().paperDataLogId = 0;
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

	/**
	 * The event carries no arguments, so ExamState.getMain() is the only way the list and index
	 * reach the receiver. They are written before sendEvent so the receiver sees the new values.
	 * The buttons pass index 0 to start at the first question; a grid tap at position 4 starts at
	 * the fifth.
	 */
	private void openAnalysis(List<Question> questions, int index){
		ExamState.getMain().index = index;
		ExamState.getMain().status = QuestionFragment.STATE_SUBMIT;
		ExamState.getMain().questions = questions;
		ExamState.currentCode = 103;
		
		sendEvent((short) 5);
	}
	
	@Override
	public void onTaskComplete(short result) {
		if (result == taskType) {
			hideLoading();
			// Only status 100 fills the page. Any other status leaves the flipper as it was and
			// shows reportTask.errorMessage as a toast.
			if (reportTask.status == 100) {
				flipper.setVisibility(View.VISIBLE);
				// Paper type 20 switches the flipper to child 1 and shows the accuracy, right
				// count and total. Every other type keeps the current child and shows the score,
				// the average, paperLevel with a percent sign, and paperNum.
				if (reportTask.paperType == 20) {// 无分数模式
					flipper.setDisplayedChild(1);
					typeText.setText(R.string.tk_report_accuracy_tip);
					unitText.setText("%");
					// Concatenating with an empty string selects the CharSequence overload of
					// setText. The int overload would treat the value as a string resource id.
					scoreText.setText("" + reportTask.accuracy);
					
					rightText.setText(getString(R.string.tk_report_right, reportTask.rightNum));
					totalText.setText(getString(R.string.tk_report_total, reportTask.itemCount));
					
				} else {
					typeText.setText(R.string.tk_report_score_tip);
					unitText.setText(R.string.tk_report_score);
					scoreText.setText(reportTask.score);
					avgText.setText(reportTask.avgScore);
					beatText.setText(reportTask.paperLevel + "%");
					rankText.setText("" + reportTask.paperNum);
				}
				// The stats block is made visible only here, so a null or empty summary list keeps
				// it hidden.
				if (reportTask.typeSummaries != null && reportTask.typeSummaries.size() > 0) {
					statsAdapter.addItems(reportTask.typeSummaries);
					statsContent.setVisibility(View.VISIBLE);
				}
				wrongQuestions = reportTask.errorItems;
				// A null or empty wrong list disables this button, so it cannot open an analysis
				// that has nothing in it.
				if (wrongQuestions == null || wrongQuestions.size() == 0) {
					analysisWrongButton.setEnabled(false);
				}
				allQuestions = reportTask.items;
				// The grid gets its adapter only after a successful report, so before that it has
				// no items to tap.
				questionAdapter = new SubmitGridAdapter(allQuestions);
				questionAdapter.setShowAnswer(true);
				questionAdapter.setUndoAsWrong(true);
				questionGrid.setAdapter(questionAdapter);
			} else {
				showToast(reportTask.errorMessage);
			}
		}
	}

	
	@Override
	public void release() {
		CommonUtil.release(reportTask);
	}

}
