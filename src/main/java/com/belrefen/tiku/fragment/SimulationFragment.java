/*
 * Lists the simulation-exam nodes for the module id held in the practice ExamState. loadData
 * builds the list with an EmptyViewHelper and swipe refresh, then showItems starts an
 * OnlyItemListTask with code 176; every pull to refresh restarts it. onTaskComplete replaces the
 * adapter contents or shows the empty view, and tapping a node (event 205) makes it the practice
 * topic and sends event 5.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SimulationAdapter;
import com.belrefen.tiku.exam.OnlyItemListTask;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 仿真考试
 */
public class SimulationFragment extends BaseTitleFragment implements
		SwipeRefreshLayout.OnRefreshListener, RequestContext,UIEventListener {

	private EmptyViewHelper emptyHelper;

	private SwipeRefreshLayout refreshLayout;

	private SimulationAdapter adapter;

	/** 请求题 */
	private OnlyItemListTask loadTask;
	/**
	 * Holds the moduleIcid read in loadData and is passed unchanged to each OnlyItemListTask.
	 */
	private int total;

	public SimulationFragment() {
		super();
	}

    @Override
    protected int getLayoutId() {
        return R.layout.gen_empty_listview;
    }

	@Override
	public void loadData() {
		super.loadData();
		setTitle(R.string.tk_simulation_title);
		createBackButton();
		emptyHelper = new EmptyViewHelper();
		emptyHelper.bindList(pageRoot);
		refreshLayout = emptyHelper.getRefreshLayout();
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);
		ListView listView = emptyHelper.getListView();
		adapter = new SimulationAdapter();
		adapter.setListener(this);
		listView.setAdapter(adapter);

		total = ExamState.getPractice().moduleIcid;
		// Any value below 1, such as the -1 left by canGoBack, closes the screen before a request
		// is made.
		if (total < 1) {
			finishActivity();
			return;
		}
		showItems();
	}

	private void showItems() {
		// The refresh indicator started here is stopped by onTaskComplete for every result.
		refreshLayout.startRefreshing(activity);
		loadTask = new OnlyItemListTask(this,
				(short) 176, total);
		loadTask.start();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			if (canGoBack())
				finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean canGoBack() {

		// Resetting moduleIcid to -1 makes the screen close at once if it is reopened without a
		// new moduleIcid being set.
		ExamState.getPractice().moduleIcid = -1;
		CommonUtil.release(loadTask);

		return true;
	}

	@Override
	public void onTaskComplete(short status) {
		short requestCode = ApiResponse.getCode(status);
		short resultType = ApiResponse.getType(status);
		switch (requestCode) {
		case 176:
			refreshLayout.setRefreshing(false);
			if (loadTask != null) {
				switch (resultType) {
				case 0:
					List<KnowledgeNode> items = loadTask.getItems();
					// A non-null list replaces the adapter contents even when empty: 0 items
					// clears the list and still hides the empty view; only null shows it.
					if (items != null) {
						adapter.clearItems();
						adapter.addItems(items);
						emptyHelper.setVisible(false);
					}else{
						emptyHelper.setVisible(true);
					}
					break;
				// A server error sends event 100 and then falls through to the default case, so
				// loadTask.message is shown as well.
				case ApiResponse.TYPE_SERVER_ERROR:
					sendEvent((short) 100);
				default:
					showToast(loadTask.message);
					break;
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int mode) {
		showItems();
	}

	@Override
	public void onUIEvent(short actionId, Object... params) {
		// 跳转到做仿真模的考试界面
		switch (actionId) {
		// The tapped node is stored as the practice topic, which SimulationDetailsFragment
		// reads as its topic.
		case 205:
			// Anything other than a KnowledgeNode in params[0] is ignored.
			if (params[0] != null) {
				if (params[0] instanceof KnowledgeNode) {
					ExamState.currentCode = 12;
					KnowledgeNode knowledgeNode = (KnowledgeNode) params[0];
					ExamState.getPractice().topic = knowledgeNode;
					sendEvent((short) 5);
				}
			}

			break;
		// Event 204 only redraws the rows from the adapter's current items.
		case 204:
			adapter.notifyDataSetChanged();
			break;
		}

	}

}
