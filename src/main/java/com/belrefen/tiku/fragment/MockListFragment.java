/*
 * Lists the mock papers for the user's current subject and hands the tapped paper to the detail
 * screen. loadData sets the shared examType to 2 and binds the list. onResume reloads when the
 * subject id from UserInfo differs from the last one loaded, or when the detail screen has set the
 * shared marked flag. Each load creates a TestPaperRequest that reports back through
 * onTaskComplete with LOAD_LIST_CODE. The result is wrapped in a fresh MockListAdapter, or the
 * empty view is shown. release clears the marked flag and sets examType to -1.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.base.TitleBar;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.MockListAdapter;
import com.belrefen.tiku.exam.TestPaperRequest;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.util.http.RequestContext;

import java.util.List;

/**
 * [模拟试卷列表]<br>
 */
public final class MockListFragment extends BaseTitleFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RequestContext {
	/**
	 * This request code comes back in onTaskComplete to identify the list load.
	 */
	private static final short LOAD_LIST_CODE = (short) 0x0001;

	private EmptyViewHelper listHelper;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;

	private TextView titleView;

	private TestPaperRequest loadTask;

	private MockListAdapter adapter;

	private static final int LIST_BACKGROUND_COLOR = 0xFFF2F2F2;

	/**
	 * Starts at 0, so the first onResume loads whenever the parsed subject id is non-zero. For
	 * example, "12" gives 12 != 0, so a load follows; a subject id of 0 skips that first load.
	 */
	private int mSubjectId;

	@Override
	public final void loadData() {
		ExamState.getMain().examType = 2;
		setTitle(R.string.tk_mock_title);
		createBackButton();

		listHelper = new EmptyViewHelper();
		listHelper.bindList(pageRoot);

		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setOnRefreshListener(this);
		// onRefresh only reloads for direction 1, the direction set here.
		refreshLayout.setDirection(1);

		listView = listHelper.getListView();
		listView.setBackgroundColor(LIST_BACKGROUND_COLOR);
		listView.setOnItemClickListener(this);

		// This title bar text is filled with the subject name in onResume.
		titleView = TitleBar.createTextView(activity, titleBar, "");
		titleView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		int subjectId = Integer.parseInt(UserInfo.getInstance().getSubjectId());
		if (subjectId != mSubjectId) {
			// The old adapter is detached before reloading, so papers from the previous subject
			// are not shown while the new list loads.
			listView.setAdapter(null);
			adapter = null;
			mSubjectId = subjectId;
			loadMocks();
			// If the cached subject list is null, or has no matching id, the title text keeps its
			// previous value.
			List<SubjectItem> list = AppEnvironment.cachedSubjects;
			if (list != null) {
				for (SubjectItem subjectItem : list) {
					if (subjectItem.getSubjectId() == mSubjectId) {
						titleView.setText(subjectItem.getSubjectName());
						break;
					}
				}
			}
		} else if (ExamState.getMain().marked) {
			ExamState.getMain().marked = false;
			loadMocks();
		}
	}

	/**
	 * 加载模拟试卷
	 */
	private void loadMocks() {
		refreshLayout.startRefreshing(activity);
		loadTask = new TestPaperRequest(this, LOAD_LIST_CODE);
		loadTask.start();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.tk_fm_mock_list;
	}

	@Override
	public final void release() {
		ExamState.getMain().marked = false;
		CommonUtil.release(loadTask);
		ExamState.getMain().examType = -1;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.gen_btn_topright) {
			sendEvent((short) 105);
		}
	}

	@Override
	public final void onTaskComplete(short what) {
		switch (what) {
		case LOAD_LIST_CODE:
			refreshLayout.setRefreshing(false);
			// A missing task or a null paper list shows the empty view and drops the adapter.
			if (loadTask != null && loadTask.papers != null) {
				adapter = new MockListAdapter(loadTask.papers);
				listView.setAdapter(adapter);
				listHelper.setVisible(false);
			} else {
				adapter = null;
				listView.setAdapter(null);
				listHelper.setVisible(true);
			}

			loadTask = null;
			break;
		// Any other code only shows the empty view.
		default:
			listHelper.setVisible(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each list item is treated as a PaperInfo. Storing it in the shared slot is how
		// MockDetailFragment.loadData receives the paper.
		PaperInfo info = (PaperInfo) parent.getItemAtPosition(position);
		ExamState.getMain().paperInfo = info;
		// currentCode 6 with event 5 asks for the detail screen; the detail screen later uses 103
		// with the same event.
		ExamState.currentCode = 6;
		sendEvent((short) 5);
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int direction) {
		if (direction == 1) {
			loadMocks();
		}
	}

}
