/*
 * Answer sheet for the exam in progress. It groups ExamState.getMain().questions by type into an
 * ArrayMap and shows the groups with SubmitListAdapter, which reports taps back as event 129.
 * Submitting goes through a RequestLauncher: per-item submit when examType is 0, otherwise a paper
 * submit with the elapsed time. On success the exam is unlocked, event 6 is sent, and a paper
 * submit also leads on to the report before this page closes.
 */
package com.belrefen.tiku.fragment;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitListAdapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.RequestLauncher;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡：按题型分组显示做题页的题目。点题号回到做题页的那一题；交卷后关闭做题页，试卷进入报告页。
 */
public class TopicFragment extends BaseTitleFragment implements UIEventListener, RequestLauncher.Callback {

	private List<Question> questions;
	private RequestLauncher presenter;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_topic;
	}

	@Override
	public void loadData() {
		createBackButton();
		setTitle(R.string.tk_answer_sheet);
		pageRoot.findViewById(R.id.tk_topic_submit_btn).setOnClickListener(this);

		// 按题型分组，题目的index即其在做题页中的位置
		questions = ExamState.getMain().questions;
		// ArrayMap keeps keys in hash order, which for Integer is numeric order, and each group
		// keeps the original question order. For types 3, 1, 3 this gives key 1 with [q2] and key
		// 3 with [q1, q3].
		ArrayMap<Integer, List<Question>> groups = new ArrayMap<>();
		// A null question list leaves the map empty, so the sheet shows no rows.
		if (questions != null) {
			for (Question q : questions) {
				List<Question> group = groups.get(q.getType());
				if (group == null) {
					group = new ArrayList<>();
					groups.put(q.getType(), group);
				}
				group.add(q);
			}
		}
		ListView listView = (ListView) pageRoot.findViewById(R.id.tk_topic_list);
		listView.setAdapter(new SubmitListAdapter(activity, groups, this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_topic_submit_btn) {
			submit();
		}
	}

	/**
	 * 交卷：章节练习（examType 0）逐题提交，试卷按答题卡计时（main.elapsedTime）交卷
	 */
	private void submit() {
		// Nothing is sent when there are no questions; the toast is shown instead.
		if (questions == null || questions.isEmpty()) {
			showToast(R.string.tk_nothing_to_submit);
			return;
		}
		presenter = new RequestLauncher();
		// examType 0 sends the items one by one; any other type submits the whole paper with
		// main.elapsedTime.
		if (ExamState.getMain().examType == 0) {
			presenter.startItemsSubmit(this);
		} else {
			presenter.startSubmitPaper(QuestionFragment.SUBMIT_TYPE_MANUAL, ExamState.getMain().elapsedTime, this);
		}
	}

	@Override
	public void onUIEvent(short code, Object... args) {
		// 129: SubmitListItemView set main.index; the question page jumps there on resume.
		if (code == 129) {
			// The status is set before this page closes, so the question page finds it on return.
			ExamState.getMain().status = QuestionFragment.STATE_HIDE_TIPS;
			finishActivity();
		}
	}

	@Override
	public void onStarted(short type) {
		showLoading();
	}

	@Override
	public void onSucceeded(short type) {
		hideLoading();
		// Cleared on both submit paths before the question page is closed.
		ExamState.getMain().locked = false;
		// 6 closes the question page behind this one
		sendEvent((short) 6);
		// Only a paper submit sets currentCode 7 and sends event 5; an item submit only closes the
		// pages.
		if (type == RequestLauncher.TASK_SUBMIT_PAPER) {
			ExamState.currentCode = 7;
			sendEvent((short) 5);
		}
		finishActivity();
	}

	@Override
	public void onFailed(short type, int errCode, String msg) {
		hideLoading();
		// The same mapping as the other screens: a server error leads to logout, a network error
		// shows its message, and anything else shows the generic text.
		if (errCode == ApiResponse.TYPE_SERVER_ERROR) {
			showToast(R.string.gen_logout);
			sendEvent((short) 100);
		} else if (errCode == ApiResponse.TYPE_NET_ERROR) {
			showToast(msg);
		} else {
			showToast(R.string.gen_network_error);
		}
	}
}
