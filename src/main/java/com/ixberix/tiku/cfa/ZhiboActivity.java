/*
 * Hosts one live-course fragment at a time and routes UI events from those fragments to other
 * screens. createFragment maps a short key to a course list, order confirmation or course detail
 * fragment. For the detail key it first turns the live info held in the exam report into
 * LiveManager's current live, so the detail fragment can find it there. launch starts this
 * activity with the key in a KEY extra and uses a left slide, which finish mirrors with a right
 * slide. Event 3 relaunches this activity with LiveManager.nextPageKey, so a fragment picks the
 * next page by setting that field before firing the event.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.order.fragment.ConfirmOrderFragment;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.belrefen.zhibo.fragment.CourseDetailFragment;
import com.belrefen.zhibo.fragment.CourseListFragment;

/**
 * 直播界面（Activity），直播相关Fragment的载体
 */
public final class ZhiboActivity extends BaseSingleFragmentActivity implements
		UIEventListener {

	@Override
	protected final Fragment createFragment(short key) {

		BaseFragment frag = null;
		switch (key) {
		case 1:
			frag = new CourseListFragment();
			break;

		case 4:
			frag = new ConfirmOrderFragment();

			break;
		case 3://直播详情
			initContentFragment();//根据题库中的直播信息构建当前直播
			frag = new CourseDetailFragment();
			break;
		default:
			break;
		}
		return frag;
	}

	@Override
	public final void onUIEvent(short eventID, Object... objParams) {

		// Each handled event ID opens exactly one screen; IDs outside 1 to 6 are ignored.
		switch (eventID) {

		case 4:
			AccountActivity.start(this, AccountActivity.PAGE_LOGIN);
			break;
		case 5:
			CustomDialogActivity.start(this, CustomDialogActivity.DIALOG_TYPE_LIVE_SUBJECT_SELECT);

			break;
		case 6:

			OrderActivity.start(this, OrderActivity.PAGE_CONFIRM_ORDER);
			break;
		case 3:
			launch(this , LiveManager.nextPageKey);
			break;

		case 1:
			String url = LiveManager.getInstance().webLiveUrl;
			// Cleared after reading, so each stored URL opens the page at most once.
			LiveManager.getInstance().webLiveUrl=null;
			WebViewActivity.startReadOnly(url, this);
			break;

		case 2:

			FullScreenMediaActivity.launch(FullScreenMediaActivity.MODE_FULL_AUTO, this);
			break;
		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public static final void launch(Activity from, short key) {
		Intent intent = new Intent();
		// The key travels as a short extra, so the reading side must fetch it as a short for the
		// value to match.
		intent.putExtra("KEY", key);
		intent.setClass(from, ZhiboActivity.class);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	
	/**
	 * Copies each field of the report's live info into a new LiveItem. When no live info is
	 * pending it does nothing, so LiveManager keeps whatever current live is already set, for
	 * example one set by a push notification.
	 */
	private void initContentFragment(){
		LiveInfo liveInfo=ExamState.getReport().liveInfo;
		if(liveInfo!=null){
			LiveItem item=new LiveItem();
			item.countBespeak=liveInfo.countBespeak;
			item.nowStatus=liveInfo.nowStatus;
			item.startTime=liveInfo.startTime;
			item.endTime=liveInfo.endTime;
			item.teacherName=liveInfo.teacherName;
			item.title=liveInfo.title;
			item.liveId=liveInfo.liveId;
			item.remark=liveInfo.remark;
			item.projectName=liveInfo.projectName;
			item.subjectName=liveInfo.subjectName;
			item.summary=liveInfo.summary;
			item.vid=liveInfo.vid;
			// A past live maps to status 0, any other live to 3.
			item.liveStatus=liveInfo.isPastLive?0:3;
			// Concatenation turns the count into text, e.g. 12 becomes "12".
			item.inLiveCount=""+liveInfo.inLiveCount;
			item.needPay=liveInfo.needPay;
			item.price=liveInfo.price;
			item.isBuy=liveInfo.isBuy;
			item.isSeries=liveInfo.isSeries;
			
			LiveManager.getInstance().currentLive = item;
			// Handed over once: a live picked later in the list, an order or a push opens its own detail.
			ExamState.getReport().liveInfo = null;
			
		}
	}
}
