/*
 * Shows the first level of chapter categories for the module held in ExamState and passes the
 * tapped chapter on to the next page. loadData wires the title bar and the EmptyViewHelper's
 * refresh layout and list. It then either starts a FirstCateRequest or reuses chapters kept from
 * an earlier load. The request reports back through onTaskComplete, which fills the list, shows
 * the empty view, or on a server error logs the user out and sets ExamState.dirty so that onResume
 * reloads. release cancels the request and clears the shared ExamState instances.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ChapterAdapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.FirstCateRequest;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.http.RequestContext;

import java.util.List;

/**
 * 第一层的大题（章节）列表
 */
public class ChapterListFragment extends BaseTitleFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RequestContext {

	/**
	 * Request code given to FirstCateRequest; onTaskComplete acts on a status only when
	 * ApiResponse.getCode returns this value.
	 */
	private static final short LOAD_TYPE = 1;

	private EmptyViewHelper statusHelper;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private List<Category> chapters;
	private ChapterAdapter adapter;
	private FirstCateRequest loadTask;

	private int moduleIcid;

	@Override
	protected int getLayoutId() {
		return R.layout.gen_empty_listview;
	}

	@Override
	public void loadData() {
		createBackButton();
		setTitleText(getString(R.string.tk_cat_title));

		statusHelper = new EmptyViewHelper();
		statusHelper.bindList(pageRoot);

		refreshLayout = statusHelper.getRefreshLayout();
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);

		listView = statusHelper.getListView();
		listView.setOnItemClickListener(this);

		// A null list means nothing has loaded yet, so a request starts; a kept list with no
		// adapter gets a fresh one without a network call.
		if (chapters == null) {
			loadChapters();
		} else if (adapter == null) {
			adapter = new ChapterAdapter(chapters);
			listView.setAdapter(adapter);
		}
		
		moduleIcid = ExamState.getMain().moduleIcid;
		
		// Resetting done to 0 gives a question page opened from here practiceMode 0, so its submit
		// goes through startItemsSubmit.
		ExamState.getMain().examType = 0;
	}

	/**
	 * 加载大题列表
	 */
	private void loadChapters() {
		// Hides the empty view and shows the spinner until onTaskComplete stops it;
		// pull-to-refresh and the dirty-flag reload come through here too.
		statusHelper.setVisible(false);
		refreshLayout.startRefreshing(activity);
		loadTask = new FirstCateRequest(this, LOAD_TYPE, moduleIcid);
		loadTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// dirty is set by the TYPE_SERVER_ERROR branch below. It is cleared before reloading so
		// each flag triggers one reload.
		if (ExamState.getMain().dirty) {
			ExamState.getMain().dirty = false;
			refreshLayout.setRefreshing(true);
			loadChapters();
		}
	}

	@Override
	public void release() {
		CommonUtil.release(loadTask);
		ExamState.getMain().clearInstances();
		moduleIcid = 0;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int direction) {
		loadChapters();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position indexes the same list the current adapter was built from.
		ExamState.getMain().questionGroup = chapters.get(position);
		ExamState.currentCode = 102;
		sendEvent((short) 5);
	}

	@Override
	public void onTaskComplete(short status) {
		// The status packs a request code and a result type, read apart by ApiResponse; result
		// type 0 is the branch that fills the list.
		short resultType = ApiResponse.getType(status);
		switch (ApiResponse.getCode(status)) {
		case LOAD_TYPE:
			refreshLayout.setRefreshing(false);
			// Nulling loadTask after the switch means a later callback for the same request only
			// stops the spinner.
			if (loadTask != null) {
				switch (resultType) {
				case 0:
					chapters = loadTask.cateList;
					adapter = new ChapterAdapter(chapters);
					listView.setAdapter(adapter);
					break;
				case ApiResponse.TYPE_NET_ERROR:
				case ApiResponse.TYPE_AUTH_ERROR:
					showToast(loadTask.message);
					statusHelper.setVisible(true);
					break;
				case ApiResponse.TYPE_SERVER_ERROR:
					// TYPE_SERVER_ERROR clears the stored user and empties the list. It marks the
					// state dirty so the list reloads on the next resume.
					UserInfo.getInstance().clearUser(activity);
					ExamState.getMain().dirty = true;
					statusHelper.setVisible(true);
					showToast(R.string.gen_logout);
					chapters = null;
					adapter = null;
					listView.setAdapter(null);
					sendEvent((short) 100);
					break;
				// Other result types only toast; the empty view and any list already shown stay as
				// they are.
				default:
					showToast(R.string.gen_network_error);
					break;
				}
				loadTask = null;
			}
			break;
		}
	}

}
