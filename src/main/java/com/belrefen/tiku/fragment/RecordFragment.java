/*
 * Hosts two tabs of exam records: a paged, pull-to-refresh history list (flipper child 1, shown
 * first) and a favourites list held by a lazily added RecordListFragment (child 0). History rows
 * call onUIEvent with an action and a PaperRecord. buildDetail copies the record into ExamState's
 * main state, then a request either loads the paper's questions or fetches a report. Each
 * completed request, like a favourites selection, puts its questions into the main state, sets
 * ExamState.currentCode and sends event 5.
 */
package com.belrefen.tiku.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.RecordAdapter;
import com.belrefen.tiku.exam.ExerciseHistoryRequest;
import com.belrefen.tiku.exam.ExportPaperRequest;
import com.belrefen.tiku.exam.RepeatExamRequest;
import com.belrefen.tiku.exam.TestReportRequest;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.model.PaperRecord;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

public class RecordFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
		RequestContext, UIEventListener, RecordListFragment.RecordCallback {

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_record;
	}

	/**
	 * These are action values passed to onUIEvent.
	 */
	public static final short ACTION_REDO = 100;
	public static final short ACTION_REPORT = 101;
	public static final short ACTION_CONTINUE = 102;
	/**
	 * These are task codes. onTaskComplete compares them directly with the raw event value, so they
	 * must stay distinct from TASK_LOAD_LIST and from each other.
	 */
	public static final short TASK_REPEAT = 4;
	public static final short TASK_EXPORT = 8;
	public static final short TASK_REPORT = 16;
	/**
	 * These have the same values as RecordListFragment's constants; TYPE_FAVOR is the kind passed
	 * to the favourites list.
	 */
	public static final int TYPE_WRONG = 2;
	public static final int TYPE_FAVOR = 3;

	private static final short TASK_LOAD_LIST = 2;
	// 标签栏
	private SegmentedRadioGroup tabGroup;
	private ViewFlipper flipper;

	private RecordListFragment favorFragment;

	private EmptyViewHelper listHelper;
	private SwipeRefreshLayout refreshLayout;
	private ExpandableListView listView;
	private RecordAdapter adapter;

	private ExerciseHistoryRequest recordTask;
	private RepeatExamRequest questionTask;
	private ExportPaperRequest paperTask;
	private TestReportRequest reportTask;

	/**
	 * The next history page to request. It is reset to 1 for a reload and advanced only after a
	 * page with rows arrives.
	 */
	private int page = 1;
	/**
	 * Null until the first page arrives; onCheckedChanged uses this to load the history only once.
	 */
	private List<PaperRecord> records;

	@Override
	public void loadData() {
		// Cleared so that a stale done flag from an earlier paper cannot send openReport to the
		// report branch.
		ExamState.getMain().examType = 0;
		tabGroup = (SegmentedRadioGroup) rootView
				.findViewById(R.id.tk_segment_group);
		tabGroup.setOnCheckedChangeListener(this);
		flipper = (ViewFlipper) rootView.findViewById(R.id.tk_record_flipper);
		listHelper = new EmptyViewHelper();
		listHelper.bindExpandable(rootView.findViewById(R.id.tk_exam_layout));
		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(0);

		listView = listHelper.getExpandableListView();

		rootView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		// The history tab is shown first; the favourites fragment is created only when its tab is
		// picked.
		flipper.setDisplayedChild(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flipper child tells which tab is visible. Child 0 is shown only after favorFragment
		// has been created, so it is not null there.
		int type = flipper.getDisplayedChild();
		if (type == 1) {
			page = 1;
			loadRecords();
		} else if (type == 0) {
			favorFragment.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void release() {
		CommonUtil.release(recordTask, paperTask, questionTask, reportTask);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tk_radio_favor) {
			if (favorFragment == null) {
				favorFragment = RecordListFragment.newInstance(TYPE_FAVOR);
				favorFragment.setCallback(this);
				getChildFragmentManager().beginTransaction()
						.add(R.id.tk_exam_favor_frame, favorFragment)
						.commit();
			}
			flipper.setDisplayedChild(0);
		} else {
			if (records == null) {
				loadRecords();
			}
			flipper.setDisplayedChild(1);
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int type) {
		if (view == refreshLayout) {
			// 1: pulled from the top, reload from the first page
			if (type == 1) {
				page = 1;
				loadRecords();
			} else {
				// Any other direction requests the current page, which already points past the
				// last loaded one.
				loadRecords();
			}
		}
	}

	private void loadRecords() {
		refreshLayout.startRefreshing(activity);
		CommonUtil.release(recordTask);
		recordTask = new ExerciseHistoryRequest(this, TASK_LOAD_LIST, page);
		recordTask.start();
	}

	@Override
	public void onUIEvent(short action, Object... params) {
		// params[0] must be a PaperRecord. An optional second Integer picks one of its details,
		// whose log id goes into the main state; a position past the end is ignored.
		PaperRecord detail = (PaperRecord) params[0];
		if (params.length >= 2) {
			int position = (Integer) params[1];
			if (position < detail.getDetails().size()) {
				ExamState.getMain().paperDataLogId = detail.getDetails()
						.get(position).getPaperDataLogId();
			}
		}
		switch (action) {
			case ACTION_REDO:
			case ACTION_CONTINUE:
				startPaper(detail);
				break;

			case ACTION_REPORT:
				openReport(detail);
				break;
		}
	}

	private void openReport(PaperRecord record) {
		PaperInfo paper = buildDetail(record);
		// buildDetail has just set examType from the record. Type 1 fetches the report first; any
		// other type sets code 7 and sends event 5 at once.
		if (ExamState.getMain().examType == 1) {
			showLoading();
			reportTask = new TestReportRequest(this, TASK_REPORT,
					paper.pdid, 0);
			reportTask.start();
		} else {
			ExamState.currentCode = 7;
			sendEvent((short) 5);
		}
	}

	private void startPaper(PaperRecord record) {
		PaperInfo paper = buildDetail(record);
		// Redo and continue take the same path: status 0 exports the paper by its id and list id,
		// and any other status repeats the exam by id alone.
		if (paper.status == 0) {
			showLoading();
			paperTask = new ExportPaperRequest(this, TASK_EXPORT,
					paper.pdid, paper.paperListId);
			paperTask.start();
		} else {
			showLoading();
			questionTask = new RepeatExamRequest(this, TASK_REPEAT,
					paper.pdid);
			questionTask.start();
		}
	}

	/**
	 * The paper and its type are also written into the shared main state, which later screens
	 * read.
	 */
	private PaperInfo buildDetail(PaperRecord record) {
		PaperInfo paper = new PaperInfo();
		paper.recordTitle = record.getTitle();
		paper.pdid = record.getPdid();
		paper.paperListId = record.getPaperListId();
		paper.status = record.getStatus();
		ExamState.getMain().paperInfo = paper;
		ExamState.getMain().examType = record.getType();
		ExamState.getMain().paperDataId = record.getPdid();
		ExamState.getMain().paperTitle = paper.recordTitle;
		return paper;
	}

	@Override
	public void onTaskComplete(short type) {
		switch (type) {
			case TASK_LOAD_LIST:
				refreshLayout.setRefreshing(false);
				if (recordTask != null) {
					// A page with rows replaces the list on page 1 and is appended after that,
					// then page advances. For example, 10 rows on page 1 leave page at 2, and a
					// bottom pull appends page 2 and leaves page at 3. An empty page only shows a
					// toast and keeps page, and an error shows the empty view only on page 1.
					if (TextUtils.isEmpty(recordTask.errorMessage)) {
						if (recordTask.historyList != null
								&& recordTask.historyList.size() > 0) {
							if (page == 1) {
								records = recordTask.historyList;
								adapter = new RecordAdapter(records);
								adapter.setCallback(this);
								listView.setAdapter(adapter);
								listHelper.setVisible(false);
							} else {
								records.addAll(recordTask.historyList);
								adapter.notifyDataSetChanged();
							}
							refreshLayout.setEnabled(true);
							page++;
						} else {
							showToast(getString(R.string.tk_no_more_data));
						}
					} else {
						if (page == 1) {
							listHelper.setVisible(true);
						}
						showToast(recordTask.errorMessage);
					}
					// Clearing the task makes a later list event with no new request do nothing.
					recordTask = null;
				}
				break;

			case TASK_REPEAT:
				hideLoading();
				// The repeat and export results both go through loadQuestions, with this fragment
				// as the request context.
				ExamState.getMain().loadQuestions(questionTask.items, this);
				break;

			case TASK_EXPORT:
				hideLoading();
				ExamState.getMain().loadQuestions(paperTask.items, this);
				break;

			case TASK_REPORT:
				hideLoading();
				// The report's items and wrong items are stored separately before code 106 is sent
				// with event 5.
				ExamState.getMain().pendingQuestions = reportTask.items;
				ExamState.getMain().wrongQuestions = reportTask.errorItems;
				ExamState.currentCode = 106;
				sendEvent((short) 5);
				break;

		}
	}

	@Override
	public void onLogout() {
		// A logout reported by the favourites list is forwarded as event 100.
		sendEvent((short) 100);
	}

	@Override
	public void onSelected(List<Question> questions, boolean add) {
		// add is true for the wrong-question list and enables removing wrong questions. The
		// selection starts at index 0 in the submit state, with code 103.
		QuestionFragment.removeWrongEnabled = add;
		ExamState.getMain().examType = 0;
		ExamState.getMain().index = 0;
		ExamState.getMain().status = QuestionFragment.STATE_SUBMIT;
		ExamState.getMain().questions = questions;
		ExamState.currentCode = 103;
		sendEvent((short) 5);
	}
}
