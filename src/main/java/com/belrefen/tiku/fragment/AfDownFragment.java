/*
 * Wrong-answer notebook screen. It loads a tree of catalog nodes with wrong-question counts into a
 * FavorOrWrongAdapter, reloading on every resume and on pull. When a row sends event 139 it
 * fetches that node's wrong questions and hands them to the question page through ExamState. Both
 * requests report back to onTaskComplete with their task id. loadTree uses refreshLayout, so it
 * depends on loadData having run first.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.FavorOrWrongAdapter;
import com.belrefen.tiku.exam.ErrorOrFavoriteRequest;
import com.belrefen.tiku.exam.MyItemListRequest;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 错题本：按知识体系列出答错的题目数，点开末级节点重新练习这些错题
 */
public class AfDownFragment extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener,
		RequestContext, UIEventListener {

	/**
	 * Task ids passed to the requests and used in onTaskComplete to tell the two results apart.
	 */
	private static final short TASK_TREE = 1;
	private static final short TASK_ITEMS = 2;
	/** 2 错题 */
	private static final int TYPE_WRONG = 2;

	private EmptyViewHelper listHelper;
	private SwipeRefreshLayout refreshLayout;
	private FavorOrWrongAdapter adapter;

	private MyItemListRequest treeTask;
	private ErrorOrFavoriteRequest itemsTask;

	@Override
	protected int getLayoutId() {
		return R.layout.gen_empty_listview;
	}

	@Override
	public void loadData() {
		setTitle(R.string.tk_wrong_book);
		createBackButton();
		listHelper = new EmptyViewHelper();
		listHelper.bindList(pageRoot);
		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);
		ListView listView = listHelper.getListView();
		adapter = new FavorOrWrongAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 练习回来后错题数可能变了
		loadTree();
	}

	private void loadTree() {
		refreshLayout.startRefreshing(activity);
		// The previous tree request is released before the field is replaced, because
		// onTaskComplete reads its results from treeTask.
		CommonUtil.release(treeTask);
		treeTask = new MyItemListRequest(this, TASK_TREE, TYPE_WRONG);
		treeTask.start();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		loadTree();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onTaskComplete(short status) {
		switch (status) {
			case TASK_TREE:
				refreshLayout.setRefreshing(false);
				// Three outcomes: a non-empty list fills the adapter and hides the empty view; an
				// empty list clears rows and shows the empty view; a null list does the same and
				// also shows the request's error message.
				if (treeTask.items != null && treeTask.items.size() > 0) {
					adapter.setItems(treeTask.items);
					listHelper.setVisible(false);
				} else {
					adapter.clearItems();
					listHelper.setVisible(true);
					if (treeTask.items == null) {
						showToast(treeTask.errorMessage);
					}
				}
				break;
			case TASK_ITEMS:
				hideLoading();
				if (itemsTask.items != null && itemsTask.items.size() > 0) {
					// 与收藏/错题列表进入做题相同：可移出错题
					QuestionFragment.removeWrongEnabled = true;
					// The question page takes its setup from ExamState: examType 0, starting at
					// the first question, status STATE_SUBMIT, and these wrong questions.
					// currentCode 103 is set before event 5 is sent.
					ExamState.getMain().examType = 0;
					ExamState.getMain().index = 0;
					ExamState.getMain().status = QuestionFragment.STATE_SUBMIT;
					ExamState.getMain().questions = itemsTask.items;
					ExamState.currentCode = 103;
					sendEvent((short) 5);
				} else if (itemsTask.retMessage != null) {
					showToast(itemsTask.retMessage);
				}
				break;
		}
	}

	@Override
	public void onUIEvent(short code, Object... args) {
		switch (code) {
			case 138:
				// Event 138 only redraws the existing rows.
				adapter.notifyDataSetChanged();
				break;
			case 139:
				// The tapped node is stored in ExamState before the request starts.
				ExamState.getMain().catalogNode = (CatalogNode) args[0];
				showLoading();
				itemsTask = new ErrorOrFavoriteRequest(this, TASK_ITEMS, TYPE_WRONG);
				itemsTask.start();
				break;
		}
	}

	@Override
	public void release() {
		CommonUtil.release(treeTask, itemsTask);
	}
}
