/*
 * Shows one live course's details and drives its bottom action button. loadData wires the views
 * and reads the current course from LiveManager, then loadDetail starts a CourseDetailTask.
 * onTaskComplete stores the returned course in both this fragment and LiveManager, and bindDetail
 * fills the cover, texts, series tab, price, action label and a per-second countdown. A tap on the
 * bottom bar or a series row goes through the login and purchase checks first, then branches on
 * course.status to open playback, open the chat room, open a replay or start a CourseOrderTask.
 * onResume reloads everything when LiveManager.started is set.
 */
package com.belrefen.zhibo.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.ui.InnerWebView;
import com.belrefen.common.ui.TabBar;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.belrefen.zhibo.ChatHelper;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.ZhiboRoomActivity;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.adapter.SeriesListAdapter;
import com.belrefen.zhibo.model.LiveItem;
import com.belrefen.zhibo.task.CourseDetailTask;
import com.belrefen.zhibo.task.CourseOrderTask;
import com.belrefen.zhibo.util.LiveUrlBuilder;

import java.util.List;

/**
 *
 * 直播详情页
 *
 */
public final class CourseDetailFragment extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, TabBar.OnTabCheckedChangeListener, RequestContext {

	/**
	 * Request codes matched against ApiResponse.getCode in onTaskComplete, so the two must differ.
	 */
	private static final short TASK_ORDER = 10;
	private static final short TASK_DETAIL = 100;

	@Override
	protected final int getLayoutId() {
		return R.layout.zb_course_detail;
	}

	private CourseDetailTask detailTask;

	private CourseOrderTask orderTask;
	/** 直播信息 */
	private LiveItem course;

	private ImageView coverImage;
	private TextView titleText;
	private TextView timeText;
	private TextView teacherText;
	private TextView bookedText;

	private TextView countdownText;
	/**
	 * Recreated by each bindDetail while the start time is still ahead; onResume and canGoBack
	 * remove its pending tick so an old instance stops updating countdownText.
	 */
	private Handler countdownHandler;

	private TabBar tabBar;
	private ViewFlipper flipper;
	private ListView detailList;

	private View bottomLayout;

	private TextView priceText;

	private TextView operateText;

	private InnerWebView webView;

	@Override
	public void loadData() {
		View back = rootView.findViewById(R.id.gen_btn_topleft);
		back.setOnClickListener(this);

		//课程封面上的返回功能键美化添加半透明的背景，并且设置为圆形
		GradientDrawable sd = new GradientDrawable();
		sd.setColor(0x55000000);
		sd.setShape(GradientDrawable.OVAL);
		sd.setStroke((int) (1.f * AppEnvironment.density),
				getResources().getColor(R.color.white));
		back.setBackgroundDrawable(sd);

		coverImage = (ImageView) rootView.findViewById(R.id.zb_cover);
		titleText = (TextView) rootView.findViewById(R.id.zb_title_text);
		timeText = (TextView) rootView.findViewById(R.id.zb_time_text);
		teacherText = (TextView) rootView.findViewById(R.id.zb_teacher_text);
		bookedText = (TextView) rootView.findViewById(R.id.zb_book_text);

		countdownText = (TextView) rootView.findViewById(R.id.zb_countdown_text);

		tabBar = (TabBar) rootView.findViewById(R.id.zb_tab);
		tabBar.setTabs(getResources().getStringArray(R.array.zb_detail_tab));
		tabBar.setOnTabCheckedChangeListener(this);
		flipper = (ViewFlipper) rootView.findViewById(R.id.zb_flipper);
		detailList = (ListView) rootView.findViewById(R.id.zb_listview);
		detailList.setOnItemClickListener(this);

		bottomLayout = rootView.findViewById(R.id.zb_bottom_layout);
		bottomLayout.setOnClickListener(this);
		priceText = (TextView) rootView.findViewById(R.id.zb_price_text);
		operateText = (TextView) rootView.findViewById(R.id.zb_oprate_text);

		webView = (InnerWebView) rootView.findViewById(R.id.zb_webview);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Every link clicked inside the introduction is loaded in this same WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// The course must already be set in LiveManager before this screen opens, because
		// loadDetail reads course.liveId straight away.
		course = LiveManager.getInstance().currentLive;
		loadDetail();
	}

	private void loadDetail() {
		showLoading();
		detailTask = new CourseDetailTask(this, TASK_DETAIL, "" + course.liveId);
		detailTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The started flag is consumed here so the reload happens once. The old countdown is
		// stopped first because bindDetail will create a new handler.
		if (LiveManager.getInstance().started) {
			LiveManager.getInstance().started = false;
			LiveManager.lastRefreshTime = 0L;
			if (countdownHandler != null) {
				countdownHandler.removeMessages(CountdownHandler.MSG_TICK);
			}
			loadDetail();
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			if (canGoBack()) {
				finishActivity();
			}
		} else if (id == R.id.zb_bottom_layout) {
			handleBottomAction();
		}  else if (id == R.id.gen_btn_topright) {
			CommonUtil.openQqService(activity);
		}
	}

	private void handleBottomAction() {
		// The order of checks matters: login comes first, then the purchase gate, and only after
		// that the status switch, so a paid, unbought course never reaches playback or booking.
		if (!UserInfo.getInstance().isLoggedIn()) {
			sendEvent((short) 4);
			return;
		}
		// 需购买且未购买的付费课程先去购买
		if (course.buyable && !course.bought && course.price > 0) {
			sendEvent((short) 6);
			return;
		}
		// Statuses 1 to 3 enter live playback, 4 opens a replay, 5 opens the QQ service, 6 only
		// shows the already-booked toast, and 7 books the course.
		switch (course.status) {
			case 1:
			case 2:
			case 3: {
					// With liveType 0, playback is a built URL stored in LiveManager.webLiveUrl
					// for the event handler. Any other type goes through ChatHelper into
					// ZhiboRoomActivity.
					if (course.liveType == 0) {
						String vodUrl = LiveUrlBuilder.build(activity, course);
						LiveManager.getInstance().webLiveUrl = vodUrl;
						sendEvent((short) 1);
					} else {
						ChatHelper.getInstance().setCourse(course);
						ZhiboRoomActivity.start(activity);
					}
				}
				break;
			case 4: {
					if (course.replayInfo != null) {
						LiveManager.getInstance().setReplayCourse(course);
						sendEvent((short) 2);
					}
				}
				break;
			case 5:
				CommonUtil.openQqService(activity);
				break;

			case 6:
				showToast(R.string.zb_bottom_yiyuyue);
				break;

			case 7:
				if (!course.isBooked()) {
					orderTask = new CourseOrderTask(this, TASK_ORDER, "" + course.liveId);
					orderTask.start();
					// The bar stays disabled while the order request runs, so it cannot be sent
					// twice. It is enabled again when the request fails or when bindDetail runs.
					bottomLayout.setEnabled(false);
				}
				break;
		}
	}

	@Override
	public void onTabCheckedChanged(TabBar bar, int id) {
		flipper.setDisplayedChild(id);
	}

	@Override
	public void onTaskComplete(short param) {
		hideLoading();
		// The short param packs the request code (TASK_DETAIL or TASK_ORDER) and a result type,
		// and ApiResponse splits them apart.
		short code = ApiResponse.getCode(param);
		short type = ApiResponse.getType(param);
		switch (code) {
		case TASK_DETAIL:
			course = detailTask.course;
			LiveManager.getInstance().currentLive = detailTask.course;
			// A null course from the detail task closes the screen, since there is nothing to
			// show.
			if (course != null) {
				bindDetail();
			} else {
				finishActivity();
			}
			break;
		case TASK_ORDER:
			if (orderTask != null) {
				showToast(orderTask.message);
				// Type 0 counts as a successful booking. The label changes to booked and
				// LiveManager.lastRefreshTime is cleared; that is the value CourseListFragment
				// resets when it wants a reload through isRefreshDue.
				if (type == 0) {
					operateText.setText(getString(R.string.zb_bottom_yiyuyue));
					LiveManager.lastRefreshTime = 0L;
				} else {
					bottomLayout.setEnabled(true);
				}
			}
			break;
		default:
			break;
		}
	}

	private void bindDetail() {
		webView.loadHtml(course.introduction);
		bottomLayout.setEnabled(true);

		if (course.hasSeries) {
			tabBar.setVisibility(View.VISIBLE);
			flipper.setDisplayedChild(0);
			if (detailTask != null) {
				List<LiveItem> series = detailTask.seriesList;
				if (series != null) {
					detailList.setAdapter(new SeriesListAdapter(series));
				}
			}
		}

		// The cover is only requested through Glide while the fragment is resumed.
		if (isResumed()) {
			Glide.with(this).load(course.coverUrl).placeholder(R.drawable.live_default_cover)
					.into(coverImage);
		}
		titleText.setText(course.title);
		timeText.setText(course.getTimeText());
		teacherText.setText(course.teacherName);
		bookedText.setText(getString(R.string.zb_booked, course.bookedCount + ""));
		

		if (course.startTime > System.currentTimeMillis() / 1000L) {
			countdownText.setVisibility(View.VISIBLE);
			// startTime is in seconds. For example, with startTime 1000 seconds ahead of now,
			// leftSeconds is about 1000, and the handler's first tick shows 999.
			int leftSeconds = (int) ((course.startTime * 1000L - System.currentTimeMillis()) / 1000L);
			countdownHandler = new CountdownHandler(leftSeconds);
			countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
		}
		
		// For a buyable course the buy label replaces every status label. The price is shown as-is
		// with a yuan sign, so a price of 0 prints as ￥0 here rather than free.
		if (course.buyable) {
			priceText.setText("￥" + course.price);
			operateText.setText(R.string.zb_buy_now);
		} else {
			if (course.price > 0) {
				priceText.setText("￥" + course.price);
			} else {
				priceText.setText(R.string.zb_free);
			}

			switch (course.status) {
				case 6:
					operateText.setText(R.string.zb_bottom_yiyuyue);
					break;
				case 7:
					operateText.setText(R.string.zb_bottom_yuyue);
					break;
				case 1:
					operateText.setText(R.string.zb_bottom_coming);
					break;
				case 2:
					operateText.setText(R.string.zb_bottom_coming);
					break;
				case 3:
					operateText.setText(R.string.zb_bottom_playing);
					break;
				case 4:
					operateText.setText(R.string.zb_bottom_replay);
					break;
				case 5:
					operateText.setText(R.string.zb_bottom_end);
					break;
			}
		}
	}

	@Override
	public void release() {
		super.release();
		LiveManager.getInstance().currentLive = null;
	}

	@Override
	public boolean canGoBack() {
		if (countdownHandler != null) {
			countdownHandler.removeMessages(CountdownHandler.MSG_TICK);
		}
		// Pending ticks and both tasks are released before the screen closes, so no callback
		// touches views that are gone. Returning true always lets the back action proceed.
		CommonUtil.release(orderTask, detailTask);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// This is the same purchase gate as the bottom bar. Otherwise only series items in status
		// 4 with non-empty replayInfo respond, by opening that item's replay.
		if (course.buyable && !course.bought && course.price > 0) {
			sendEvent((short) 6);
		} else {
			Object obj = parent.getItemAtPosition(pos);
			if (obj == null || !(obj instanceof LiveItem)) {
				return;
			}
			LiveItem item = (LiveItem) obj;
			if (!CommonUtil.isNullOrEmpty(item.replayInfo) && item.status == 4) {
				LiveManager.getInstance().setReplayCourse(item);
				sendEvent((short) 2);
			}
		}
	}

	/**
	 * Counts whole seconds down by re-posting MSG_TICK to itself every 1000 ms. It stops
	 * re-posting once remainingSeconds goes below zero.
	 */
	class CountdownHandler extends Handler {

		public static final int MSG_TICK = 1;

		private int remainingSeconds;

		public CountdownHandler(int seconds) {
			this.remainingSeconds = seconds;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == MSG_TICK) {
				// The count is decremented before it is shown, and the final run at -1 returns
				// without scheduling another tick.
				remainingSeconds--;
				if (remainingSeconds < 0) {
					return;
				}
				// The count splits into days, hours, minutes and seconds. For example, 90061 gives
				// 1 day, 1 hour (3661 / 3600), 1 minute (61 / 60) and 1 second.
				int day = remainingSeconds / (24 * 3600);
				int hour = remainingSeconds % (24 * 3600) / 3600;
				int minute = remainingSeconds % (24 * 3600) % 3600 / 60;
				int second = remainingSeconds % 60;
				countdownText.setText(getString(R.string.zb_countdown, day, hour, minute, second));
				sendEmptyMessageDelayed(MSG_TICK, 1000L);
			}
		}
	}
}
