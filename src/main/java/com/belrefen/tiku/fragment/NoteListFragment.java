/*
 * Shows a paged list of notes, or of collected items when mine is false, for one item type as a
 * page inside NoteFragment. Loading starts in loadData only if the page is visible, or later when
 * it becomes visible with an empty adapter. Each NoteListTask reports through onTaskComplete,
 * where ApiResponse splits the value into request code and result type. The page field is the next
 * page to fetch: a reload sets it to 1, and each non-empty result adds one. Tapping a note either
 * hands a bare Question to the parent as event 137, for video, or fetches question details into
 * ExamState before event 103.
 */
package com.belrefen.tiku.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.NoteListAdapter;
import com.belrefen.tiku.exam.ItemDetailsTask;
import com.belrefen.tiku.exam.NoteListTask;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 笔记列表
 */
@SuppressLint("ValidFragment")
public class NoteListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RequestContext, UIEventListener {

	/** 从题目中移除笔记/收藏 */
	public static final short ITEM_REMOVED = 0x1234;

	/**
	 * These two codes tell apart the list load and the question detail load in onTaskComplete.
	 */
	private static final short LOAD_LIST_CODE = (short) 0x0012;

	private static final short LOAD_NOTE_CODE = (short) 0x0014;

	private EmptyViewHelper listHelper;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;

	private NoteListAdapter adapter;

	private NoteListTask noteTask;

	private ItemDetailsTask detailTask;

	/**
	 * The next page to request, starting at 1.
	 */
	private int page = 1;

	/** true 笔记 */
	private boolean mine;

	private String type;

	private UIEventListener parentListener;

	public NoteListFragment(boolean mine, String type, UIEventListener parentListener) {
		this.mine = mine;
		this.type = type;
		this.parentListener = parentListener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.gen_empty_listview;
	}

	@Override
	public void loadData() {
		super.loadData();
		listHelper = new EmptyViewHelper();
		listHelper.bindList(rootView);

		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setOnRefreshListener(this);

		listView = listHelper.getListView();
		listView.setOnItemClickListener(this);
		if (mine) {
			// Only the collected lists pass this fragment to the adapter, so only they can receive
			// ITEM_REMOVED in onUIEvent.
			adapter = new NoteListAdapter(null, null);
		} else {
			adapter = new NoteListAdapter(null, this);
		}
		listView.setAdapter(adapter);

		// Pages that are off screen in the pager do not load here; setUserVisibleHint loads them
		// when they are shown.
		if (getUserVisibleHint() && isVisible()) {
			loadNotes(true);
		}

	}

	/**
	 * 加载笔记列表
	 *
	 * @param reload 是否从第一页重新加载
	 */
	private void loadNotes(boolean reload) {
		if (reload) {
			page = 1;
		}
		// The refresh spinner is started only for the first page.
		if (page == 1) {
			refreshLayout.startRefreshing(activity);
		}

		if (noteTask != null) {
			// Detaching the old task means a late reply cannot reach onTaskComplete and overwrite
			// newer results.
			noteTask.detachCallback();
		}

		CommonUtil.release(noteTask);
		// The second and third arguments are fixed at 1 and 0, and page selects which page is
		// requested.
		noteTask = new NoteListTask(this, LOAD_LIST_CODE, 1, 0,
				mine, page);
		noteTask.setItemType(type);
		noteTask.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Object obj = parent.getItemAtPosition(position);
		// The instanceof check already excludes null; other item types are ignored.
		if (obj != null && obj instanceof StudyProgress) {
			if (parentListener == null) {
				return;
			}
			StudyProgress note = (StudyProgress) parent.getItemAtPosition(position);
			// Video notes skip the network. Only the item id is copied into a new Question for the
			// parent to use.
			if ("tiku_video".equals(type)) {
				Question video = new Question();
				video.setQuestionId(note.getItemId());
				ExamState.getPractice().currentQuestion = video;
				parentListener.onUIEvent((short) 137);
			} else {
				showLoading();
				detailTask = new ItemDetailsTask(this, LOAD_NOTE_CODE,
						note.getItemId());
				detailTask.start();
			}
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (adapter != null) {
				// Loads only when nothing is listed yet, so a page that already has rows is not
				// fetched again each time it is shown.
				if (adapter.getCount() < 1 && isVisible()) {
					loadNotes(true);
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int direction) {
		// Direction 1 reloads from page 1. Any other direction appends the next page.
		if (direction == 1) {
			loadNotes(true);
		} else {
			loadNotes(false);
		}
	}

	@Override
	public void onTaskComplete(short what) {
		short code = ApiResponse.getCode(what);
		short type = ApiResponse.getType(what);

		switch (code) {
			case LOAD_LIST_CODE:
				refreshLayout.setRefreshing(false);

				if (noteTask != null) {
					switch (type) {
						case 0:
							List<StudyProgress> list = noteTask.notes;
							if (list != null && list.size() > 0) {
								// For example, page 1 returning 20 notes clears the list, adds the
								// notes and moves page to 2 with direction 0 for loading more. If
								// page 2 then returns none, the task message is shown and the
								// direction goes back to 1.
								if (page == 1) {
									adapter.clearItems();
								}
								listHelper.setVisible(false);
								adapter.addItems(list);
								page++;
								refreshLayout.setDirection(0);
							} else {
								if (page == 1) {
									listHelper.setVisible(true);
								} else {
									showToast(noteTask.message);
								}
								refreshLayout.setDirection(1);

							}
							break;
						case ApiResponse.TYPE_SERVER_ERROR:
							// TYPE_SERVER_ERROR is forwarded to the parent as event 100.
							if (parentListener != null) {
								parentListener.onUIEvent((short) 100);
							}
							break;
						default:
							// On other errors, the first page clears its rows and shows the empty
							// view; later pages keep their rows and only show the toast.
							if (page == 1) {
								adapter.clearItems();
								listHelper.setVisible(true);
							}

							showToast(noteTask.message);
							refreshLayout.setDirection(1);
							break;
					}
					// Cleared once the result is handled, so the next load finds no earlier task
					// to detach.
					noteTask = null;
				}

				break;

			case LOAD_NOTE_CODE:

				hideLoading();
				// Status 100 is treated as success. Anything else shows the task's ret text.
				if (detailTask.status == 100) {
					List<Question> list = detailTask.items;
					if (list != null && list.size() > 0) {
						// The main ExamState is set up to review the fetched questions from index
						// 0 in the submit state, and then event 103 goes to the parent.
						ExamState.getMain().examType = 0;
						ExamState.getMain().index = 0;
						ExamState.getMain().status = QuestionFragment.STATE_SUBMIT;
						ExamState.getMain().questions = detailTask.items;
						parentListener.onUIEvent((short) 103);
					} else {
						showToast(R.string.tk_note_no_question);
					}
				} else {
					showToast(detailTask.ret);
				}

				detailTask = null;
				break;
		}

	}

	@Override
	public void onUIEvent(short what, Object... args) {
		switch (what) {
			case NoteListFragment.ITEM_REMOVED:
				if (adapter != null && adapter.getCount() > 0) {
					// The removed row's index arrives as args[0]. Indexes outside the current row
					// range are ignored.
					int index = (Integer) args[0];
					if (index >= 0 && index < adapter.getCount()) {
						adapter.removeItem(index);
					}
				}
				break;
		}
	}
}
