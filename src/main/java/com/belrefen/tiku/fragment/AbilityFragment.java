/*
 * Shows an ability report and lets the user practise from it. loadData binds the report views and
 * starts an AbilityAssessRequest; on success showData animates the counts, draws the line and pie
 * charts, fills the knowledge list and, when ads came back, a recommendation list. A
 * knowledge-list event starts a LikeItemRequest for that item, and a non-empty result replaces the
 * shared main ExamState questions before event 5 is sent. Tapping an ad stores it in the main
 * state's adItem, which canGoBack clears again.
 */
package com.belrefen.tiku.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.ui.AscendingTextView;
import com.belrefen.common.ui.ScrollLessListView;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.RecommendAdapter;
import com.belrefen.tiku.exam.AbilityAssessRequest;
import com.belrefen.tiku.exam.LikeItemRequest;
import com.belrefen.tiku.model.AdItem;
import com.belrefen.tiku.model.ExamReport;
import com.belrefen.tiku.widget.PieChartView;
import com.belrefen.tiku.widget.PolylineChartView;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * Two requests report through onTaskComplete and are told apart by the code part of the status. The
 * knowledge list reports through onUIEvent.
 */
public class AbilityFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener,RequestContext,
		UIEventListener {

	/**
	 * onUIEvent acts only on this action id and then casts params[0] to ExamReport.KnowledgeItem.
	 */
	public static final short ACTION_LOAD = 1;

	/** 动画时间 */
	private final static int ANIMATION_DURATION = 1000;
	/** 加载任务 */
	private AbilityAssessRequest abilityTask;
	/** 加载动画 */
	private AscendingTextView countText, timeText, ratioText;
	/** 折线图 */
	private PolylineChartView lineChart;
	/** 饼状图 */
	private PieChartView pieChart;
	/** 更新任务 */
	private final static short ACTION_LOAD_DATA = 256;
	/** 数据 */
	private ExamReport abilityData;
	/** listview */
	private ScrollLessListView knowledgeList;
	/** 练习任务 */
	private LikeItemRequest practiceTask;
	/** 练习任务响应码 */
	private final static short ACTION_PRACTICE_LOAD = 257;

	/** 图表颜色 */
	private final static int CHART_COLOR = 0xffffbf60;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_ability;
	}

	/**
	 * Views are looked up before the request starts because showData, reached from onTaskComplete,
	 * writes to all of them.
	 */
	@Override
	public void loadData() {
		createBackButton();
		setTitleText(getString(R.string.tk_ablity_title));

		countText = (AscendingTextView) pageRoot.findViewById(R.id.tk_ablity_count_text);
		timeText = (AscendingTextView) pageRoot.findViewById(R.id.tk_ablity_time_text);
		ratioText = (AscendingTextView) pageRoot.findViewById(R.id.tk_ablity_ratio_text);
		lineChart = (PolylineChartView) pageRoot.findViewById(R.id.tk_ablity_line_chart);
		pieChart = (PieChartView) pageRoot.findViewById(R.id.tk_ablity_pie_chart);
		knowledgeList = (ScrollLessListView) pageRoot.findViewById(R.id.tk_knowledge_listview);

		// The loading indicator shown here is hidden in onTaskComplete for every result type of
		// this request.
		showLoading();
		abilityTask = new AbilityAssessRequest(this, ACTION_LOAD_DATA);
		abilityTask.start();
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
		// Drops the ad that onItemClick stored in the shared main state, then always allows
		// leaving.
		ExamState.getMain().adItem = null;
		return true;
	}

	@Override
	public void release() {
		CommonUtil.release(abilityTask);
		CommonUtil.release(practiceTask);
	}

	/** 更新数据 */
	private void showData() {
		// timeText shows the number of chapters and countText the item total, each animated over
		// ANIMATION_DURATION ms.
		timeText.setDuration(ANIMATION_DURATION).setFormat(R.string.tk_ablity_time)
				.setNumberStyle(5, 6, CHART_COLOR).setNumber(abilityData.getChapters().size());
		countText.setDuration(ANIMATION_DURATION).setFormat(R.string.tk_ablity_count)
				.setNumberStyle(4, 1, CHART_COLOR).setNumber(abilityData.getItemTotal());
		ratioText.setDuration(ANIMATION_DURATION).setNumber(abilityData.getAccuracyPercent());
		long[] tmpChapterTimes = abilityData.getChapterTimes();
		float[] tmpChapterScore = abilityData.getChapterScores();
		// The line chart is drawn only when both arrays exist with equal length: 5 scores with 5
		// timestamps are plotted, while 5 scores with 4 timestamps leave the chart as it was.
		if (tmpChapterTimes != null && tmpChapterScore != null && tmpChapterTimes.length == tmpChapterScore.length) {
			lineChart.setDuration(ANIMATION_DURATION).setLineColor(Color.WHITE).setDataWithTimestamps(tmpChapterScore, tmpChapterTimes);
		}
		// The pie chart and knowledge list stay unset when the report has no categories.
		if (!abilityData.getCategories().isEmpty()) {
			pieChart.setDuration(ANIMATION_DURATION).setDatas(abilityData.getCategoryRates());
			UIListAdapter adapter = new UIListAdapter<>(abilityData.getCategories(), R.layout.tk_item_knowledge);
			// The adapter reports to this fragment, so its events arrive in onUIEvent.
			adapter.setListener(this);
			knowledgeList.setAdapter(adapter);
		}
		// The recommendation list, its click handling and its header are only set up when the
		// assess request returned ads.
		if (abilityTask != null && abilityTask.ads != null) {
			RecommendAdapter recommendAdapter = new RecommendAdapter();
			recommendAdapter.setItems(abilityTask.ads);
			ScrollLessListView recommendList = (ScrollLessListView) pageRoot.findViewById(R.id.tk_recommend);
			recommendList.setAdapter(recommendAdapter);
			recommendList.setOnItemClickListener(this);
			pageRoot.findViewById(R.id.tk_tv_recommend).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUIEvent(short actionId, Object... params) {
		switch (actionId) {
			case ACTION_LOAD:
				ExamReport.KnowledgeItem item = (ExamReport.KnowledgeItem) params[0];
				showLoading();
				// The position that TagDisplayFragment fills with the current question id gets 0
				// here, alongside the tapped item's id; a second tap replaces practiceTask.
				practiceTask = new LikeItemRequest(this, ACTION_PRACTICE_LOAD, 0, item.getId());
				practiceTask.start();
				break;
			default:
				break;
		}
	}

	@Override
	public void onTaskComplete(short status) {
		short taskType = ApiResponse.getType(status);
		switch (ApiResponse.getCode(status)) {
			case ACTION_LOAD_DATA:
				hideLoading();
				switch (taskType) {
					case 0:
						// A null report still hides the loading indicator but leaves the screen
						// unfilled.
						abilityData = abilityTask.report;
						if (abilityData != null)
							showData();
						break;
					// TYPE_NET_ERROR shows the server message. TYPE_SERVER_ERROR shows the logout
					// text and sends event 100. Any other type shows a network error.
					case ApiResponse.TYPE_NET_ERROR:
						showToast(abilityTask.message);
						break;
					case ApiResponse.TYPE_SERVER_ERROR:
						showToast(R.string.gen_logout);
						sendEvent((short) 100);
						break;
					default:
						showToast(R.string.gen_network_error);
						break;
				}
				break;
			case ACTION_PRACTICE_LOAD:
				hideLoading();
				switch (taskType) {
					case 0:
						// An empty or missing item list is ignored without any message.
						if (practiceTask.items != null && practiceTask.items.size() > 0) {
							// The backup is taken before any field of the main state is
							// overwritten.
							ExamState.getMain().backupMain();
							ExamState.getMain().status = QuestionFragment.STATE_NOTE;
							ExamState.getMain().examType = -1;
							ExamState.getMain().questions = practiceTask.items;
							ExamState.currentCode = 103;
							sendEvent((short) 5);
						}
						break;
					case ApiResponse.TYPE_NET_ERROR:
						// LikeItemRequest carries its text in responseMessage, whereas
						// AbilityAssessRequest uses message.
						showToast(practiceTask.responseMessage);
						break;
					case ApiResponse.TYPE_SERVER_ERROR:
						showToast(R.string.gen_logout);
						sendEvent((short) 100);
						break;
					default:
						showToast(R.string.gen_network_error);
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Object tmp = arg0.getItemAtPosition(arg2);
		// Only AdItem rows act; the ad is stored before the event so the receiving screen can read
		// it from the main state.
		if(tmp != null && tmp instanceof AdItem){
			AdItem adItem = (AdItem) tmp;
			ExamState.getMain().adItem = adItem;
			// Ad type 3 sends event 135 and every other type sends 134.
			switch (adItem.getAdType()) {
				case 3:
					sendEvent((short) 135);
					break;
				default:
					sendEvent((short) 134);
					break;
			}
		}
	}
}
