/*
 * Lists a user's questions of one kind, read from the PARAM_TYPE argument, page by page and
 * filtered by the question type picked in a type container. refresh resets to page 1, and loadPage
 * issues a UserItemListRequest whose result fills the type summary and the adapter. Clicking a row
 * fetches its details with ItemDetailsTask and hands them to the RecordCallback. newInstance
 * supplies the argument, and the host must call setCallback for logout and selection to reach it.
 */
package com.belrefen.tiku.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.QuestionAdapter;
import com.belrefen.tiku.exam.ItemDetailsTask;
import com.belrefen.tiku.exam.UserItemListRequest;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.tiku.widget.QuestionTypeContainer;
import com.belrefen.util.http.RequestContext;

import java.util.List;

public class RecordListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		QuestionTypeContainer.OnItemChangeListener, RequestContext {

	@Override
	protected int getLayoutId() {
		return R.layout.tk_record_item;
	}

	/**
	 * These are task codes, recovered with ApiResponse.getCode in onTaskComplete.
	 */
	private static final short MSG_LIST = 1;
	private static final short MSG_DETAIL = 2;
	public static final String PARAM_TYPE = "paramType";
	public static final int TYPE_WRONG = 2;
	public static final int TYPE_FAVOR = 3;
	private QuestionTypeContainer typeContainer;
	private TextView header;
	private EmptyViewHelper listHelper;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private QuestionAdapter adapter;
	private View emptyView;

	private UserItemListRequest listTask;
	private ItemDetailsTask detailTask;

	/**
	 * Null until a type is picked. The request then gets null, and the container selects code 1.
	 */
	private QuestionType selectedType;
	/**
	 * The next page to request. Page 1 replaces the adapter items and shows the spinner; later
	 * pages append.
	 */
	private int page = 1;
	private int type;

	@Override
	public void loadData() {
		// Requires the arguments bundle set by newInstance.
		type = getArguments().getInt(PARAM_TYPE);
		typeContainer = (QuestionTypeContainer) rootView
				.findViewById(R.id.tk_record_qt_container);
		typeContainer.setOnItemChangeListener(this);
		header = (TextView) rootView.findViewById(R.id.tk_question_type_text);
		emptyView = rootView.findViewById(R.id.tk_record_identify);
		listHelper = new EmptyViewHelper();
		listHelper.bindList(rootView);
		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setDirection(0);
		refreshLayout.setOnRefreshListener(this);
		listView = listHelper.getListView();
		listView.setOnItemClickListener(this);
		adapter = new QuestionAdapter();
		listView.setAdapter(adapter);
		refresh();
	}

	private void loadPage(boolean force) {
		if (page == 1) {
			refreshLayout.startRefreshing(activity);
		}
		CommonUtil.release(listTask);
		// force is true for a refresh and false for a bottom pull.
		listTask = new UserItemListRequest(this, MSG_LIST, type, page,
				selectedType, force);
		listTask.start();
	}

	private RecordCallback callback;

	public void setCallback(RecordCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDestroyView() {
		CommonUtil.release(listTask);
		listTask = null;
		CommonUtil.release(detailTask);
		detailTask = null;
		super.onDestroyView();
	}

	public void refresh() {
		page = 1;
		loadPage(true);
	}

	@Override
	public void onItemChange(QuestionTypeContainer container, QuestionType type) {
		selectedType = type;
		// Changing the type recolours the empty view, renames the header and reloads from page 1.
		emptyView.setBackgroundColor(selectedType.getColor());
		header.setText(type.getName());
		refresh();
	}

	@Override
	public void onTaskComplete(short msg) {
		short result = ApiResponse.getType(msg);
		switch (ApiResponse.getCode(msg)) {
			case MSG_LIST:
				refreshLayout.setRefreshing(false);
				if (listTask != null) {
					switch (result) {
						// success
						case 0:
							// A summary makes the container visible and reselects the current
							// type, or code 1 when no type has been picked yet.
							if (listTask.summary != null) {
								typeContainer.setVisibility(View.VISIBLE);
								typeContainer.setTypes(listTask.summary);
								typeContainer
										.setSelectedType(selectedType == null ? 1
												: selectedType.getCode());
							}
							if (listTask.items != null) {
								if (page == 1) {
									adapter.setItems(listTask.items);
									listHelper.setVisible(false);
								} else {
									adapter.addItems(listTask.items);
								}
								page++;
							} else {
								// No items on page 1 clears the list and shows the empty view, and
								// also hides the container when there is no summary. On later
								// pages nothing changes and page is not advanced.
								if (page == 1) {
									if (listTask.summary == null) {
										typeContainer.setVisibility(View.GONE);
									}
									adapter.clearItems();
									listHelper.setVisible(true);
								}
							}
							break;

						// failed with a message
						case ApiResponse.TYPE_NET_ERROR:
							showToast(listTask.message);
							if (page == 1) {
								adapter.clearItems();
								listHelper.setVisible(true);
							}
							break;

						// not logged in
						case ApiResponse.TYPE_SERVER_ERROR:
							showToast(R.string.gen_logout);
							if (callback != null) {
								callback.onLogout();
							}
							break;

						// network error
						case ApiResponse.TYPE_DATA_ERROR:
							showToast(R.string.gen_network_error);
							break;
					}
					// Clearing listTask makes a list event with no pending request do nothing.
					listTask = null;
				}
				break;

			case MSG_DETAIL:
				hideLoading();
				// Status 100 with at least one item passes the items on, flagged as removable when
				// this list shows wrong questions; any other status shows the returned text.
				if (detailTask.status == 100) {
					List<Question> items = detailTask.items;
					if (items != null && items.size() > 0) {
						if (callback != null) {
							callback.onSelected(items, type == TYPE_WRONG);
						}
					}
				} else {
					showToast(detailTask.ret);
				}
				detailTask = null;
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Question current = (Question) adapter.getItem(position);
		// Shows a loading indicator and fetches the clicked question's details by id.
		showLoading();
		detailTask = new ItemDetailsTask(this, MSG_DETAIL, current
				.getQuestionId());
		detailTask.start();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int startId) {
		// 1: pulled from the top, 2: pulled from the bottom
		if (startId == 1) {
			refresh();
		} else if (startId == 2) {
			// A bottom pull requests the next page without forcing.
			loadPage(false);
		}
	}

	/**
	 * Implemented by RecordFragment, which receives logouts and the selected question details.
	 */
	interface RecordCallback {

		void onLogout();

		void onSelected(List<Question> questions, boolean add);

	}

	/**
	 * The list kind travels in the arguments bundle that loadData reads.
	 */
	public static final RecordListFragment newInstance(int paramType) {
		RecordListFragment f = new RecordListFragment();
		Bundle args = new Bundle();
		args.putInt(PARAM_TYPE, paramType);
		f.setArguments(args);
		return f;
	}
}
