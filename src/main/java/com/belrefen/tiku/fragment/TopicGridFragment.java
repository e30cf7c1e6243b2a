/*
 * Shows the questions of one knowledge node in a five-column grid. loadTopics(false) prefers the
 * cached response stored under CACHE_KEY and the node's icid, and fetches with ItemIdTitleTask
 * only when that cache is empty. loadTopics(true) always fetches and backs pull-to-refresh. Each
 * non-empty fetched response is saved to the cache before its items are shown, so a later
 * non-network load can read it. Grid taps place the Question in the practice ExamState and raise
 * event 137 to the parent, or through sendEvent when there is no parent.
 */
package com.belrefen.tiku.fragment;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.TopicAdapter;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.exam.ItemIdTitleTask;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节
 */
@SuppressLint("ValidFragment")
public class TopicGridFragment extends BaseTitleFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RequestContext {

	/**
	 * The cache directory key; each node's response is stored under it together with the node's
	 * icid.
	 */
	private static final String CACHE_KEY = "topic/icid";
	protected KnowledgeNode topic;
	/** 刷新 */
	protected SwipeRefreshLayout refreshLayout;
	/** 网格视图 */
	protected GridView gridView;
	/** 适配器 */
	protected TopicAdapter adapter;

	private UIEventListener parentListener;

	private EmptyViewHelper listHelper;

	private ItemIdTitleTask loadTask;

	/**
	 * Built this way, topic is null, so loadData binds no views and the adapter stays null.
	 */
	public TopicGridFragment() {

	}

	public TopicGridFragment(KnowledgeNode topic, UIEventListener l) {
		this.topic = topic;
		this.parentListener = l;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.gen_empty_gridview;
	}

	@Override
	public void loadData() {
		super.loadData();
		// Without a topic, adapter stays null, and setUserVisibleHint therefore never triggers a
		// load.
		if (topic != null) {
			setTitleText(topic.getTitle());
			titleText.setTextColor(getResources().getColor(
					R.color.app_main_color));
			titleBar.setBackgroundResource(R.drawable.white);

			listHelper = new EmptyViewHelper();
			listHelper.bindGrid(pageRoot);

			refreshLayout = listHelper.getRefreshLayout();
			refreshLayout.setDirection(1);
			refreshLayout.setOnRefreshListener(this);

			gridView = listHelper.getGridView();
			gridView.setOnItemClickListener(this);
			// Five columns are fixed here, whatever the screen width.
			gridView.setNumColumns(5);
			gridView.setSelector(R.drawable.gen_bg_default);
			gridView.setGravity(Gravity.CENTER_HORIZONTAL);
			adapter = new TopicAdapter();
			gridView.setAdapter(adapter);

			// Only a page visible at creation loads now; others load from setUserVisibleHint once
			// shown.
			if (getUserVisibleHint()) {
				loadTopics(false);
			}
		}
	}

	private void loadTopics(boolean isNetwork) {
		if (isNetwork) {
			refreshLayout.startRefreshing(activity);
			loadTask = new ItemIdTitleTask(this, (short) 177, topic.getIcid());
			loadTask.start();
		} else {
			String cache = InfoCache.readInfoFromDir(activity, CACHE_KEY,
					topic.getIcid());
			// If the cached text parses to no items, the grid is left as it is and no request is
			// made. Only an empty or missing cache falls through to a fetch.
			if (!CommonUtil.isNullOrEmpty(cache)) {
				List<Question> list = new ArrayList<Question>();
				ItemIdTitleTask.parseItems(list, cache);
				if (list.size() > 0) {
					adapter.clearItems();
					adapter.addItems(list);
					if (parentListener != null) {
						// Event 136 goes to the parent after cached items fill the grid;
						// onTaskComplete sends it after each fetch as well.
						parentListener.onUIEvent((short) 136);
					}
				}
			} else {
				refreshLayout.startRefreshing(activity);
				loadTask = new ItemIdTitleTask(this, (short) 177, topic.getIcid());
				loadTask.start();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj != null && obj instanceof Question) {
			Question q = (Question) obj;
			ExamState.getPractice().currentQuestion = q;
			if (parentListener != null) {
				parentListener.onUIEvent((short) 137);
			} else {
				sendEvent((short) 137);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (adapter != null) {
				if (adapter.getCount() < 1 && isVisible()) {
					loadTopics(false);
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onTaskComplete(short what) {
		// ApiResponse splits the value into request code and result type; only 177, the code given
		// to ItemIdTitleTask, is handled.
		short cmd = ApiResponse.getCode(what);
		short type = ApiResponse.getType(what);
		switch (cmd) {
		case 177:

			hideLoading();
			// Event 136 is sent on every completion of the fetch, before the result type is
			// checked.
			if (parentListener != null) {
				parentListener.onUIEvent((short) 136);
			}
			refreshLayout.setRefreshing(false);
			if (loadTask != null) {
				// The response is cached whenever it is non-empty, whatever the result type.
				if (!CommonUtil.isNullOrEmpty(loadTask.response)) {
					InfoCache.saveInfoToDir(activity, loadTask.response,
							CACHE_KEY, topic.getIcid());
				}
				switch (type) {
				case 0:
					List<Question> list = loadTask.getItems();
					if (list != null && list.size() > 0) {
						adapter.clearItems();
						adapter.addItems(list);
					} else {
						listHelper.setVisible(true);
					}
					break;
				case ApiResponse.TYPE_SERVER_ERROR:
					sendEvent((short) 100);
					showToast(loadTask.message);
					break;
				default:
					// On other errors, the empty view is shown only when the grid has no items.
					// Otherwise the old items stay and the task message is shown.
					if (adapter == null || adapter.getCount() < 1) {
						listHelper.setVisible(true);
					} else {
						listHelper.setVisible(false);
						showToast(loadTask.message);
					}
					break;
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int direction) {
		// The refresh direction is ignored; any refresh fetches from the network.
		loadTopics(true);
	}

	@Override
	public void release() {
		super.release();

		CommonUtil.release(loadTask);
		parentListener = null;
		topic = null;
		// The shared currentQuestion is cleared too, so a question chosen on this grid does not
		// outlive the page.
		ExamState.getPractice().currentQuestion = null;
	}
}
