/*
 * Lists the user's orders in two tabs held by a ViewFlipper. Child 0 is a paged list of live
 * courses, and child 1 is an expandable list of papers with their sub-papers, which is shown and
 * loaded first. The segmented group switches tabs and loads each list the first time it is needed,
 * while swipe refresh and the playback checkbox reload them. Each request reports to
 * onTaskComplete under its own key, which rebuilds the adapter or shows an empty view with a buy
 * button. Row actions arrive in onAction and start paper requests whose callback opens the exam
 * activity on success.
 */
package com.belrefen.order.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.order.adapter.PaperOrderAdapter;
import com.belrefen.order.adapter.ZhiboOrderAdapter;
import com.belrefen.order.bean.PaperOrder;
import com.belrefen.order.bean.PaperSubOrder;
import com.belrefen.order.request.CompleteOrderRequest;
import com.belrefen.order.request.CourseOrderRequest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.CreatePaperRequest;
import com.belrefen.tiku.exam.ExportPaperRequest;
import com.belrefen.tiku.exam.RepeatExamRequest;
import com.belrefen.tiku.request.RequestLauncher;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.ActionListener;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.TikuActivity;
import com.ixberix.tiku.cfa.ZhiboActivity;

import java.util.List;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
		RequestContext, ActionListener {

	/**
	 * Keys that tell the two order requests apart in onTaskComplete: 4096 and 8192, each a
	 * distinct bit.
	 */
	private static final short ZHIBO_REQUEST = 1 << 12;
	private static final short PAPER_REQUEST = 1 << 13;

	/**
	 * Action codes from paper rows, one bit each (1, 2, 4, 8); onAction matches a single code per
	 * call.
	 */
	public static final int ACTION_START = 1;
	public static final int ACTION_REPORT = 1 << 1;
	public static final int ACTION_REDO = 1 << 2;
	public static final int ACTION_CONTINUE = 1 << 3;

	private SegmentedRadioGroup segmentGroup;
	private CheckBox playbackCheck;

	private ViewFlipper flipper;
	private SwipeRefreshLayout zhiboRefresh;
	private ListView zhiboList;
	private EmptyViewHelper zhiboLoader;
	private SwipeRefreshLayout paperRefresh;
	private ExpandableListView paperList;
	private EmptyViewHelper paperLoader;
	private ZhiboOrderAdapter zhiboAdapter;
	private PaperOrderAdapter paperAdapter;
	private List<LiveItem> zhiboOrders;
	private List<PaperOrder> paperOrders;

	/**
	 * Next live-order page to fetch. Page 1 replaces the list, higher pages append, and the value
	 * rises after each successful page.
	 */
	private int pageIndex = 1;
	/**
	 * Follows the playback checkbox and is sent with every live-order request.
	 */
	private boolean playbackOnly;
	public int selectedType = -1;
	private CourseOrderRequest zhiboTask;
	private CompleteOrderRequest paperTask;
	private RequestLauncher tikuService;
	private CreatePaperRequest startTask;
	private ExportPaperRequest continueTask;
	private RepeatExamRequest redoTask;

	@Override
	public void loadData() {
		segmentGroup = (SegmentedRadioGroup) rootView
				.findViewById(R.id.od_segment_group);
		segmentGroup.setOnCheckedChangeListener(this);
		playbackCheck = (CheckBox) rootView
				.findViewById(R.id.od_playback_checkbox);
		playbackCheck.setOnCheckedChangeListener(this);

		flipper = (ViewFlipper) rootView.findViewById(R.id.od_flipper);
		// Starts on the paper tab, which matches the loadPaperOrders call at the end.
		flipper.setDisplayedChild(1);

		zhiboLoader = new EmptyViewHelper();
		zhiboLoader.bindList(rootView.findViewById(R.id.od_playback_layout));
		zhiboList = zhiboLoader.getListView();
		zhiboList.setOnItemClickListener(this);
		zhiboRefresh = zhiboLoader.getRefreshLayout();
		// The two lists get different refresh directions, and onRefresh restarts live paging only
		// when it receives direction 1.
		zhiboRefresh.setDirection(0);
		zhiboRefresh.setOnRefreshListener(this);

		paperLoader = new EmptyViewHelper();
		paperLoader.bindExpandable(rootView.findViewById(R.id.od_pager_layout));
		paperList = paperLoader.getExpandableListView();
		paperRefresh = paperLoader.getRefreshLayout();
		paperRefresh.setDirection(1);
		paperRefresh.setOnRefreshListener(this);

		rootView.findViewById(com.belrefen.media.R.id.gen_btn_topleft).setOnClickListener(this);
		rootView.findViewById(com.belrefen.media.R.id.gen_btn_topright).setOnClickListener(this);

		selectedType = ExamState.getMain().paperId;
		loadPaperOrders();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dirty flag on the shared exam state reloads the paper list on return, but only while
		// that tab is showing. The flag is cleared first, so a second resume does not load again.
		if (ExamState.getMain().dirty && flipper.getDisplayedChild() == 1) {
			ExamState.getMain().dirty = false;
			loadPaperOrders();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.belrefen.media.R.id.gen_btn_topleft:
			finishActivity();
			break;
		case com.belrefen.media.R.id.gen_btn_topright:
			CommonUtil.openQqService(activity);
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pay_fm_myorder;
	}

	@Override
	public void release() {
		CommonUtil.release(paperTask, zhiboTask, continueTask, startTask, redoTask);
	}

	@Override
	public void onCheckedChanged(RadioGroup v, int checkId) {
		switch (checkId) {
		case R.id.od_radio_zhibo:
			// Each tab loads only while its list is null, which is also the case after a failed
			// first page, so switching back retries.
			if (zhiboOrders == null) {
				loadZhiboOrders();
			}
			flipper.setDisplayedChild(0);
			break;
		case R.id.od_radio_paper:
			if (paperOrders == null) {
				loadPaperOrders();
			}
			flipper.setDisplayedChild(1);
			break;
		default:
			break;
		}
	}

	private void loadZhiboOrders() {
		// Only a first-page load starts the refresh indicator itself.
		if (pageIndex == 1) {
			zhiboRefresh.startRefreshing(activity);
		}
		zhiboTask = new CourseOrderRequest(this, ZHIBO_REQUEST, pageIndex,
				playbackOnly);
		zhiboTask.start();
	}

	private void loadPaperOrders() {
		paperRefresh.startRefreshing(activity);
		// Paper orders always load from page 1 and replace the whole list.
		paperTask = new CompleteOrderRequest(this, PAPER_REQUEST, 1);
		paperTask.start();
	}

	@Override
	public void onTaskComplete(short keyCode) {
		switch (keyCode) {
		case ZHIBO_REQUEST:
			zhiboRefresh.setRefreshing(false);
			// Status 100 counts as success.
			if (zhiboTask.status == 100) {
				if (pageIndex == 1) {
					zhiboOrders = zhiboTask.lives;
					zhiboAdapter = new ZhiboOrderAdapter(zhiboOrders);
					zhiboList.setAdapter(zhiboAdapter);
					zhiboLoader.setVisible(false);
				} else {
					// Later pages are added to the list given to the adapter, and then the adapter
					// is told the data changed.
					zhiboOrders.addAll(zhiboTask.lives);
					zhiboAdapter.notifyDataSetChanged();
				}
				pageIndex++;
			} else {
				// A failed first page clears the list and shows the empty view with a button that
				// opens the live activity. A failed later page keeps the rows already shown and
				// only shows the message.
				if (pageIndex == 1) {
					zhiboOrders = null;
					zhiboAdapter = null;
					zhiboList.setAdapter(zhiboAdapter);

					View.OnClickListener l = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ZhiboActivity.launch(activity, (short) 1);
						}
					};
					zhiboLoader.setButton(getString(R.string.od_buy_zhibo), l);
					zhiboLoader.setVisible(true);
				}
				showToast(zhiboTask.message);
			}
			break;
		case PAPER_REQUEST:
			paperRefresh.setRefreshing(false);
			if (paperTask.status == 100) {
				// A new adapter is built each time because PaperOrderAdapter holds the list it was
				// given.
				paperOrders = paperTask.orders;
				paperAdapter = new PaperOrderAdapter(activity, paperOrders,
						this);
				paperList.setAdapter(paperAdapter);
				paperLoader.setVisible(false);
			} else {
				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TikuActivity.launch(activity, (short) 5);
					}
				};
				showToast(paperTask.message);
				paperLoader.setButton(getString(R.string.od_buy_page), l);
				paperLoader.setVisible(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		if (layout == paperRefresh) {
			loadPaperOrders();
		} else if (layout == zhiboRefresh) {
			if (direction == 1) { // restart from the first page
				pageIndex = 1;
			}
			// Any other direction fetches the page after the last one loaded.
			loadZhiboOrders();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		// Toggling the playback filter always restarts paging from page 1.
		playbackOnly = checked;
		pageIndex = 1;
		loadZhiboOrders();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if (parent == zhiboList) {
			LiveItem order = (LiveItem) parent.getItemAtPosition(pos);
			// The tapped live becomes LiveManager's current live, which the order confirmation
			// screen reads first.
			LiveManager.getInstance().currentLive = order;
			ZhiboActivity.launch(activity, (short) 3);

		}
	}

	@Override
	public void onAction(View v, int action) {
		// The row view must carry its PaperSubOrder as its tag; views with a null tag or any other
		// tag are ignored.
		Object obj = v.getTag();
		if (obj != null && obj instanceof PaperSubOrder) {

			PaperSubOrder ps = (PaperSubOrder) obj;
			switch (action) {
			case ACTION_START:
				// The launcher is created on first use and shared by the start, redo and continue
				// actions.
				if(tikuService == null){
					tikuService = new RequestLauncher();
				}
				// Starting a paper uses its paper id, while report, redo and continue use the
				// sub-order's pdid.
				startTask = tikuService.startCreatePaper(
						6, ps.getPaperId(),
						new OrderTaskCallback());
				break;
			case ACTION_REPORT:
				// The pdid is stored in the main exam state before the exam activity opens.
				ExamState.getMain().paperDataId = ps.getPdid();
				TikuActivity.launch(activity, (short) 7);
				break;
			case ACTION_REDO:
				if(tikuService == null){
					tikuService = new RequestLauncher();
				}
				redoTask = tikuService.startRepeatPaper(6, 
						ps.getPdid(), new OrderTaskCallback());
				break;
			case ACTION_CONTINUE:
				if(tikuService == null){
					tikuService = new RequestLauncher();
				}
				continueTask = tikuService.startExportPaper(6,
						ps.getPdid(), 0, new OrderTaskCallback());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Turns request progress into UI for start, redo and continue requests. It shows a loading
	 * view while one runs, opens the exam activity on success and shows the message on failure;
	 * other commands are ignored.
	 */
	class OrderTaskCallback implements RequestLauncher.Callback{

		@Override
		public void onStarted(short command) {
			switch (command) {
			case RequestLauncher.TASK_CREATE_PAPER:
			case RequestLauncher.TASK_EXPORT_PAPER:
			case RequestLauncher.TASK_REPEAT_PAPER:
				showLoading();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSucceeded(short command) {
			switch (command) {
			case RequestLauncher.TASK_CREATE_PAPER:
			case RequestLauncher.TASK_EXPORT_PAPER:
			case RequestLauncher.TASK_REPEAT_PAPER:
				hideLoading();
				TikuActivity.launch(activity, (short) 103);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailed(short command, int status, String message) {
			switch (command) {
			case RequestLauncher.TASK_CREATE_PAPER:
			case RequestLauncher.TASK_EXPORT_PAPER:
			case RequestLauncher.TASK_REPEAT_PAPER:
				hideLoading();
				showToast(message);
				break;
			default:
				break;
			}
		}
		
	}
	
}
