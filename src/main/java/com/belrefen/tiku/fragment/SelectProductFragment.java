/*
 * VIP product screen with two lists, charged papers and live sessions. loadData starts one
 * RequestLauncher request for each, and results come back through onStarted, onSucceeded and
 * onFailed, keyed by task type. Only the paper request shows the loading indicator, so the live
 * list fills in with no indicator. Taps are split by item class: an unpaid PaperItem or any
 * LiveInfo is stored in ExamState.getReport() before an event is sent. The order button of a paid
 * paper goes through onAction, which takes the paper from the view's tag.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.VipPaperAdapter;
import com.belrefen.tiku.adapter.VipZhiboAdapter;
import com.belrefen.tiku.exam.ChargePaperRequest;
import com.belrefen.tiku.exam.LiveListRequest;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.tiku.request.RequestLauncher;
import com.belrefen.util.ui.swipe.ActionListener;

/**
 * VIP产品：收费试卷与收费直播。未购买的试卷点击后去下单，已购买的试卷进入我的订单，直播点击进入直播页
 */
public class SelectProductFragment extends BaseTitleFragment implements RequestLauncher.Callback,
		ActionListener, AdapterView.OnItemClickListener {

	private ListView paperList;
	private ListView liveList;

	private RequestLauncher launcher;
	private ChargePaperRequest paperTask;
	private LiveListRequest liveTask;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_select_product;
	}

	@Override
	public void loadData() {
		setTitle(R.string.tk_vip_title);
		createBackButton();
		paperList = (ListView) pageRoot.findViewById(R.id.tk_product_paper_list);
		paperList.setOnItemClickListener(this);
		liveList = (ListView) pageRoot.findViewById(R.id.tk_product_live_list);
		liveList.setOnItemClickListener(this);

		launcher = new RequestLauncher();
		paperTask = launcher.startChargePapers(1, this);
		// Both requests run at the same time, and either may finish first.
		liveTask = launcher.startLiveList(1, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onStarted(short type) {
		if (type == RequestLauncher.TASK_CHARGE_PAPERS) {
			showLoading();
		}
	}

	@Override
	public void onSucceeded(short type) {
		if (type == RequestLauncher.TASK_CHARGE_PAPERS) {
			hideLoading();
			// A new adapter is made from each result; the paper adapter gets this fragment as its
			// ActionListener for the order button.
			paperList.setAdapter(new VipPaperAdapter(paperTask.chargePapers, this));
		} else if (type == RequestLauncher.TASK_LIVE_LIST) {
			liveList.setAdapter(new VipZhiboAdapter(liveTask.liveItems));
		}
	}

	@Override
	public void onFailed(short type, int code, String message) {
		if (type == RequestLauncher.TASK_CHARGE_PAPERS) {
			// Only the paper request showed the loading indicator, so only its failure hides it.
			hideLoading();
		}
		// A server error shows the logout text and sends event 100; a network error shows the
		// message passed in; any other code shows the generic network-error text.
		if (code == ApiResponse.TYPE_SERVER_ERROR) {
			showToast(R.string.gen_logout);
			sendEvent((short) 100);
		} else if (code == ApiResponse.TYPE_NET_ERROR) {
			showToast(message);
		} else {
			showToast(R.string.gen_network_error);
		}
	}

	/**
	 * 已购买试卷的订单按钮
	 */
	@Override
	public void onAction(View v, int action) {
		// The cast requires the tapped view's tag to hold a PaperItem.
		ExamState.getReport().paperItem = (PaperItem) v.getTag();
		sendEvent((short) 131);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener; the item's class picks the branch, whichever list was
		// tapped.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof PaperItem) {
			PaperItem paper = (PaperItem) item;
			// 只有未购买的试卷去下单
			if (!paper.paid) {
				ExamState.getReport().paperItem = paper;
				sendEvent((short) 103);
			}
		} else if (item instanceof LiveInfo) {
			ExamState.getReport().liveInfo = (LiveInfo) item;
			sendEvent((short) 101);
		}
	}

	@Override
	public void release() {
		CommonUtil.release(paperTask, liveTask);
	}
}
