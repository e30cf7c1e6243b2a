/*
 * Shows a paged, pull-to-refresh list of live courses for the subject chosen in LiveManager,
 * optionally limited to playback. Each load creates a CourseListTask for the current page.
 * onTaskComplete either replaces or appends the adapter items and advances page. onResume picks up
 * a new subject index written by SubjectSelectFragment and reloads when LiveManager.isRefreshDue
 * allows. Tapping a course stores it as LiveManager.currentLive before raising the detail event.
 */
package com.belrefen.zhibo.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.adapter.ItemListAdapter;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.belrefen.zhibo.task.CourseListTask;
import com.belrefen.zhibo.task.CourseOrderTask;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, RequestContext, UIEventListener {

	/** 第一页，第一次加载，有下拉刷新 */
	public static final short FIRST_PAGE = 1;

	/**
	 * Request codes matched against ApiResponse.getCode in onTaskComplete, so the two must differ.
	 */
	private static final short TASK_LIST = 50;

	private static final short TASK_ORDER = 100;

	/**
	 * Set by the playback checkbox and passed to CourseListTask with every request.
	 */
	private boolean playbackOnly;

	@Override
	protected final int getLayoutId() {
		return R.layout.zb_fm_list;
	}

	private ItemListAdapter adapter;

	private List<LiveItem> courses = new ArrayList<LiveItem>();

	private SwipeRefreshLayout refreshLayout;

	private ListView courseListView;

	private EmptyViewHelper stateHelper;

	private TextView subjectsText;
	private CheckBox playbackCheckbox;

	private int selectedSubjectIndex = 0;

	private CourseListTask listTask;

	private LiveItem selectedCourse;

	@Override
	public final void loadData() {
		createBackButton();
		int resId = R.string.gen_helper;
		createTextAction(resId).setOnClickListener(this);
		setTitleText(getString(R.string.zb_list_title));

		subjectsText = (TextView) pageRoot.findViewById(R.id.zb_subjects_text);
		subjectsText.setOnClickListener(this);

		playbackCheckbox = (CheckBox) pageRoot.findViewById(R.id.zb_playback_checkbox);
		playbackCheckbox.setOnCheckedChangeListener(this);

		stateHelper = new EmptyViewHelper();
		stateHelper.bindList(pageRoot);
		refreshLayout = stateHelper.getRefreshLayout();
		refreshLayout.setDirection(0);
		refreshLayout.setOnRefreshListener(this);
		courseListView = stateHelper.getListView();
		adapter = new ItemListAdapter(courses);
		adapter.setEventListener(this);
		courseListView.setOnItemClickListener(this);
		courseListView.setAdapter(adapter);
		courseListView.setVerticalScrollBarEnabled(false);
		courseListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Clearing lastRefreshTime here gives onResume's isRefreshDue check a reset value on the
		// first visit.
		LiveManager.lastRefreshTime = 0L;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.gen_btn_topright) {
			CommonUtil.openQqService(activity);
		} else if (id == R.id.zb_subjects_text) {
			sendEvent((short) 5);
		}
	}

	@Override
	public final void onTaskComplete(short param) {
		refreshLayout.setRefreshing(false);
		short code = ApiResponse.getCode(param);
		short type = ApiResponse.getType(param);
		if (code == TASK_LIST) {
			if (listTask != null) {
				// A result code of 100 is handled as success; anything else shows the task message
				// and, on the first page, the empty state.
				if (listTask.getResultCode() == 100) {
					List<LiveItem> tempCourses = listTask.courses;
					if (tempCourses != null && tempCourses.size() > 0) {
						// The first page replaces the items and hides the empty view, and later
						// pages append. For example, page 1 returning 10 rows calls setItems and
						// sets page to 2, so the next load-more asks for page 2.
						if (page == FIRST_PAGE) {
							stateHelper.setVisible(false);
							adapter.setItems(tempCourses);
						} else {
							adapter.addItems(tempCourses);
						}
						page++;
					} else if (page == FIRST_PAGE) {
						adapter.clearItems();
						stateHelper.setContent(R.drawable.zb_no_live, "");
						stateHelper.setVisible(true);
					}
				} else {
					if (page == FIRST_PAGE) {
						adapter.clearItems();
						stateHelper.setContent(R.drawable.zb_no_live, "");
						stateHelper.setVisible(true);
					}
					showToast(listTask.getMessage());
				}
			}
			// Cleared after handling so loadCourses has no finished task to cancel.
			listTask = null;
		} else if (code == TASK_ORDER) {
			// 订购
			hideLoading();
			// On success the booked flag and count change in place on the item, and
			// notifyDataSetChanged redraws it without a reload.
			if (type == 0 && selectedCourse != null) {
				selectedCourse.setBooked(true);
				// 预约成功后，预约人数加1
				selectedCourse.bookedCount++;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private int page = FIRST_PAGE;

	@Override
	public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int mode) {
		// Mode 1 restarts from the first page. Any other mode loads the page after the last one
		// received.
		if (mode == 1) {
			page = FIRST_PAGE;
		}
		loadCourses();
	}

	/** 是否首次加载 */
	private boolean firstLoad = true;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.zb_playback_checkbox) {
			playbackOnly = isChecked;
			page = FIRST_PAGE;
			loadCourses();
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		LiveItem item = (LiveItem) parent.getItemAtPosition(pos);
		LiveManager.getInstance().currentLive = item;
		LiveManager.nextPageKey = 3;
		sendEvent((short) 3);
	}

	@Override
	public final void onResume() {
		super.onResume();

		int selectIndex = LiveManager.getInstance().selectedIndex;
		// A negative index is ignored. A changed subject clears lastRefreshTime so the refresh
		// check below can reload.
		if (selectIndex >= 0 && selectIndex != selectedSubjectIndex) {
			selectedSubjectIndex = selectIndex;
			LiveManager.lastRefreshTime = 0L;
		}
		subjectsText.setText(LiveManager.getInstance().getCategories().get(selectedSubjectIndex).getSubjectName());
		// 刷新列表
		if (LiveManager.isRefreshDue()) {
			page = FIRST_PAGE;
			loadCourses();
		}

	}

	@Override
	public void onUIEvent(short eventCode, Object... args) {
		// do nothing
	}

	private CourseOrderTask orderTask;

	private void loadCourses() {
		if (listTask != null) {
			listTask.cancel();
		}
		// 第一页：首次加载自动刷新，之后只显示刷新状态
		if (page == FIRST_PAGE) {
			// The first load starts the refresh animation through startRefreshing with the
			// activity; later first-page loads only turn the refreshing state on.
			if (firstLoad) {
				refreshLayout.startRefreshing(activity);
				firstLoad = false;
			} else {
				refreshLayout.setRefreshing(true);
			}
		}
		// Any previous list task was cancelled above, so only this request's result reaches
		// onTaskComplete.
		listTask = new CourseListTask(this, TASK_LIST, LiveManager.getInstance().getCategories()
				.get(selectedSubjectIndex).getSubjectId(), playbackOnly, page);
		listTask.start();
	}

	@Override
	public void release() {
		// Clears the shared LiveManager instance, which the detail and subject screens also read,
		// then releases the tasks.
		LiveManager.clearInstance();
		CommonUtil.release(listTask, orderTask);
	}
}
