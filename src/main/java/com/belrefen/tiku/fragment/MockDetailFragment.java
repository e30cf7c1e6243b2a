/*
 * Shows one mock paper that the list screen placed in the shared ExamState slot, and starts an
 * exam for it when the start button is pressed. A logged-out user gets event 100 instead. A
 * logged-in user starts one of three RequestLauncher requests, chosen by the paper's status. The
 * request callbacks show and hide loading. On success, two delayed posts follow: at 200 ms the
 * shared state is marked and the next screen is requested, and at 512 ms this object's run()
 * finishes the activity. loadData must run before any click, because it creates the launcher.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.CreatePaperRequest;
import com.belrefen.tiku.exam.ExportPaperRequest;
import com.belrefen.tiku.exam.RepeatExamRequest;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.request.RequestLauncher;

/**
 * Runnable is implemented so the fragment itself can be posted as the delayed activity finish in
 * onSucceeded.
 */
public class MockDetailFragment extends BaseTitleFragment implements
		RequestLauncher.Callback, Runnable {

	private TextView titleView;
	private TextView scoreView;
	private TextView passScoreView;
	private TextView maxScoreView;
	private TextView totalTimeView;
	private TextView yourScoreView;

	private Button startButton;

	private PaperInfo mockPaper;

	/**
	 * Only one of these three request fields is assigned per click, picked by the paper status in
	 * startMock; release passes all three.
	 */
	private ExportPaperRequest sequenceTask;

	private RepeatExamRequest randomTask;

	private CreatePaperRequest loadTask;

	private RequestLauncher mockHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_mock_detail;
	}

	@Override
	public void loadData() {
		createBackButton();
		setTitleText(getString(R.string.tk_mock_detail));

		titleView = (TextView) pageRoot.findViewById(R.id.tk_mock_title);
		scoreView = (TextView) pageRoot.findViewById(R.id.tk_mock_score);
		passScoreView = (TextView) pageRoot.findViewById(R.id.tk_mock_pass_score);
		maxScoreView = (TextView) pageRoot.findViewById(R.id.tk_mock_max_score);
		totalTimeView = (TextView) pageRoot.findViewById(R.id.tk_mock_total_time);
		yourScoreView = (TextView) pageRoot.findViewById(R.id.tk_mock_your_score);
		startButton = (Button) pageRoot.findViewById(R.id.tk_mock_start_btn);
		startButton.setOnClickListener(this);

		// The shared slot is cleared so the paper is taken only once; a later loadData without a
		// new handoff keeps the paper already taken.
		if (ExamState.getMain().paperInfo != null) {
			mockPaper = ExamState.getMain().paperInfo;
			ExamState.getMain().paperInfo = null;
		}
		// Null here means no paper was ever handed over. Finishing and returning keeps the
		// bindings below from reading a missing paper, and it leaves mockHelper null.
		if (mockPaper == null) {
			finishActivity();
			return;
		}

		titleView.setText(mockPaper.title);
		scoreView.setText(getString(R.string.tk_mock_format_score, mockPaper.score));
		passScoreView.setText(getString(R.string.tk_mock_format_score, mockPaper.passScore));
		maxScoreView.setText(getString(R.string.tk_mock_format_score, mockPaper.maxScore));
		// A yourScore of 0 is shown as the tk_mock_undo text rather than as a score. For example,
		// 0 gives tk_mock_undo and 85 gives the formatted 85.
		yourScoreView.setText((mockPaper.yourScore == 0) ? getString(R.string.tk_mock_undo) : getString(R.string.tk_mock_format_score, mockPaper.yourScore));
		totalTimeView.setText(getString(R.string.tk_mock_format_minute, mockPaper.totalMinutes));

		mockHelper = new RequestLauncher();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_mock_start_btn) {
			if (UserInfo.getInstance().isLoggedIn()) {
				startMock();
			} else {
				// Event 100 is the same event sent on a server error in onFailed.
				sendEvent((short) 100);
			}
		}
	}

	private void startMock() {
		// MockListFragment sets examType to 2 in its loadData and back to -1 in its release, so
		// this reads the value left by the list screen.
		int type = ExamState.getMain().examType;

		// mockType 0 and 1 start by pdid; any other value starts by paperId.
		if (mockPaper.status == 0) {
			// The third argument is fixed at 0 for this request.
			sequenceTask = mockHelper.startExportPaper(type, mockPaper.pdid,
					0, this);
		} else if (mockPaper.status == 1) {
			randomTask = mockHelper.startRepeatPaper(type, mockPaper.pdid, this);
		} else {
			loadTask = mockHelper.startCreatePaper(type, mockPaper.paperId,
					this);
		}
	}

	@Override
	public void release() {
		CommonUtil.release(sequenceTask, randomTask, loadTask);
	}

	@Override
	public void onStarted(short type) {
		// Task types other than the three paper requests are ignored here, and in the success and
		// failure callbacks as well.
		switch (type) {
			case RequestLauncher.TASK_CREATE_PAPER:
			case RequestLauncher.TASK_EXPORT_PAPER:
			case RequestLauncher.TASK_REPEAT_PAPER:
				showLoading();
				break;
		}
	}

	@Override
	public void onSucceeded(short type) {
		switch (type) {
			case RequestLauncher.TASK_CREATE_PAPER:
			case RequestLauncher.TASK_EXPORT_PAPER:
			case RequestLauncher.TASK_REPEAT_PAPER:
				hideLoading();
				// marked = true is what makes MockListFragment reload its list on its next
				// onResume. currentCode 103 with event 5 asks for the next screen before the 512
				// ms post closes this one.
				pageRoot.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExamState.getMain().marked = true;
						ExamState.currentCode = 103;
						sendEvent((short) 5);
					}
				}, 200);
				pageRoot.postDelayed(this, 512);
				break;
		}
	}

	@Override
	public void onFailed(short type, int code, String message) {
		switch (type) {
			case RequestLauncher.TASK_CREATE_PAPER:
			case RequestLauncher.TASK_EXPORT_PAPER:
			case RequestLauncher.TASK_REPEAT_PAPER:
				hideLoading();
				// TYPE_SERVER_ERROR shows gen_logout and sends event 100, TYPE_NET_ERROR shows the
				// server message, and anything else shows gen_network_error.
				if (code == ApiResponse.TYPE_SERVER_ERROR) {
					showToast(R.string.gen_logout);
					sendEvent((short) 100);
				} else if (code == ApiResponse.TYPE_NET_ERROR) {
					showToast(message);
				} else {
					showToast(R.string.gen_network_error);
				}
				break;
		}
	}

	@Override
	public void run() {
		finishActivity();
	}

}
