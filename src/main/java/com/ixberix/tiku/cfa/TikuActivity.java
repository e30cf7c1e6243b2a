/*
 * Hosts one practice screen at a time. createFragment maps the short code that launch stores under
 * the "KEY" extra to the matching fragment, and onUIEvent maps short event ids to other
 * activities. Both sets of numbers appear only as literals here, so callers must use exactly these
 * values: an unlisted code yields a null fragment, and an unlisted event does nothing. The static
 * instance lets event 6 close the question screen from whichever TikuActivity receives that event.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlayerManager;
import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.fragment.AbilityFragment;
import com.belrefen.tiku.fragment.AfDownFragment;
import com.belrefen.tiku.fragment.ChapterFragment;
import com.belrefen.tiku.fragment.ChapterListFragment;
import com.belrefen.tiku.fragment.DocDownloadFragment;
import com.belrefen.tiku.fragment.FreeComboPaperFragment;
import com.belrefen.tiku.fragment.FreeComboPaperNewFragment;
import com.belrefen.tiku.fragment.HomeworkFragment;
import com.belrefen.tiku.fragment.MockDetailFragment;
import com.belrefen.tiku.fragment.MockListFragment;
import com.belrefen.tiku.fragment.NoteEditFragment;
import com.belrefen.tiku.fragment.NoteFragment;
import com.belrefen.tiku.fragment.NotePermissionFragment;
import com.belrefen.tiku.fragment.QuestionFragment;
import com.belrefen.tiku.fragment.QuestionNotesFragment;
import com.belrefen.tiku.fragment.RecordFragment;
import com.belrefen.tiku.fragment.ReportFragment;
import com.belrefen.tiku.fragment.SelectPathFragment;
import com.belrefen.tiku.fragment.SelectProductFragment;
import com.belrefen.tiku.fragment.SimulationDetailsFragment;
import com.belrefen.tiku.fragment.SimulationFragment;
import com.belrefen.tiku.fragment.SubmitErrorFragment;
import com.belrefen.tiku.fragment.TopicDetailFragment;
import com.belrefen.tiku.fragment.TopicFragment;
import com.belrefen.tiku.model.AdItem;
import com.belrefen.tiku.model.Question.VideoInfo;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;

import java.util.ArrayList;

/**
 * @description<b>练习相关ACTIVITY</b>
 */
public final class TikuActivity extends BaseSingleFragmentActivity implements
		UIEventListener {

	/**
	 * Returns null for any code not listed.
	 */
	@Override
	protected final Fragment createFragment(short code) {
		BaseFragment fragment = null;
		switch (code) {
			case 7:
				fragment = new ReportFragment();
				break;
			case 101:
				fragment = new ChapterListFragment();
				break;
			case 102:
				fragment = new ChapterFragment();
				break;
			case 103:
				// The question screen is remembered only outside ExamState.debugMode, so in debug
				// mode event 6 may find nothing to close.
				if (!ExamState.debugMode) {
					TikuActivity.this.instance = this;
				}
				fragment = new QuestionFragment();
				break;
			case 104:
				// The window resizes for the soft keyboard on this screen, as it also does for
				// code 201.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				fragment = new SubmitErrorFragment();
				break;
			case 11:
				fragment = new SimulationFragment();
				break;
			case 12:
				fragment = new SimulationDetailsFragment();
				break;
			case 203:
				fragment = new NoteFragment();
				break;
			case 200:
				fragment = new QuestionNotesFragment();
				break;
			case 201:
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				fragment = new NoteEditFragment();
				break;
			case 202:
				fragment = new NotePermissionFragment();
				break;
			case 180:
				fragment = new AfDownFragment();
				break;
			case 9:
				fragment = new MockListFragment();
				break;
			case 10:
				fragment = new HomeworkFragment();
				break;
			case 6:
				fragment = new MockDetailFragment();
				break;
			case 5:
				fragment = new SelectProductFragment();
				break;
			case 190:
				fragment = new SelectPathFragment();
				break;
			case 151:
				fragment = new RecordFragment();
				break;
			case 152:
				fragment = new AbilityFragment();
				break;
			case 100:
				fragment = new DocDownloadFragment();
				break;
			case 160:
				fragment = new FreeComboPaperFragment();
				break;
			case 161:
				fragment = new FreeComboPaperNewFragment();
				break;
			case 106:
				fragment = new TopicDetailFragment();
				break;
			case 105:
				fragment = new TopicFragment();
				break;
			default:
				break;
		}
		return fragment;
	}

	/**
	 * Most ids open another screen on top without finishing this one; ids not listed are ignored.
	 */
	@Override
	public final void onUIEvent(short id, Object... args) {
		switch (id) {
			case 5:
				// Opens a new TikuActivity on top of this one for the code held in
				// ExamState.currentCode.
				launch(this, ExamState.currentCode);
				break;
			case 6:
				// Closes the remembered question screen and forgets it, so a repeated event 6 does
				// nothing.
				if (instance != null) {
					instance.finish();
					instance = null;
				}
				break;
			case 100:
				// The stored user is cleared before the login page opens.
				UserInfo.getInstance().clearUser(this);
				AccountActivity.start(this, AccountActivity.PAGE_LOGIN);
				break;
			case 101:
				ZhiboActivity.launch(this, (short) 3);
				break;
			case 103:
				OrderActivity.start(this, OrderActivity.PAGE_CONFIRM_ORDER);
				break;
			case 104:
				CustomDialogActivity.start(this, CustomDialogActivity.DIALOG_TYPE_TAG_DISPLAY);
				break;
			case 105:
				Bundle bundle = new Bundle();
				bundle.putInt("PARAM_POSITION", 2);
				CustomDialogActivity.startWithBundle(this, CustomDialogActivity.DIALOG_TYPE_SELECT_SUBJECT, bundle);
				break;
			case 106:
				CustomDialogActivity.start(this, CustomDialogActivity.DIALOG_TYPE_QUESTION_GUIDE);
				break;
			case 107:
				CustomDialogActivity.start(this, CustomDialogActivity.DIALOG_TYPE_FREE_COMBO_SELECT_ICID);
				break;
			case 131:
				OrderActivity.start(this, OrderActivity.PAGE_MY_ORDERS);
				break;
			case 132://进入图片详情放大
				ZoomImageActivity.launch(this, ExamState.getMain().imageUrl);
				break;
			case 133://点击跳转视频播放
				// The video to play is carried in ExamState.getMain().video.
				VideoInfo player = ExamState.getMain().video;
				// The item uses the video id as its path, the source id as its alternate url and
				// the duration as its end offset.
				MediaItem item = new MediaItem();
				item.setEndOffset(player.getDuration());
				item.setPath(player.getVideoId());
				item.setTitle(player.getDefaultTitle());
				item.setName(player.getDefaultTitle());
				item.setPlayPosition(2);
				item.setAltUrl(player.getSourceId());
				item.setEncType(player.getEncType());
				item.setToken(player.getDecryptedKey());
				item.setLocalVideo(player.isLocalVideo());
				// A one-item play list replaces the player's previous list before the full-screen
				// player opens in auto mode.
				PlayerManager.getInstance().mPlayList = new ArrayList<>();
				PlayerManager.getInstance().mPlayList.add(item);
				FullScreenMediaActivity.launch(FullScreenMediaActivity.MODE_FULL_AUTO,
						this);
				break;
			case 134:
				AdItem adItem = ExamState.getMain().adItem;
				// Nothing opens when the main exam state carries no ad.
				if (adItem != null) {
					WebViewActivity.startWithTitle(adItem.getLinkUrl(), adItem.getTitle(), this);
				}
				break;
			case 135:
				AdItem adInfo = ExamState.getMain().adItem;
				if (adInfo != null) {
					// The ad's type id becomes the id of the current live item before
					// ZhiboActivity opens with code 3, the same launch that event 101 uses.
					LiveItem liveItem = new LiveItem();
					liveItem.liveId = adInfo.getAdTypeId();
					LiveManager.getInstance().currentLive = liveItem;
					ZhiboActivity.launch(this, (short) 3);
				}
				break;
				//阅读资料
            case 137:
                // The reading screen is started with no extras.
                Intent readintent = new Intent();
                readintent.setClass(this,ReadingDetialsMediaActivty.class);
                startActivity(readintent);
                break;
            default:
				break;
		}
	}

	/**
	 * Holds at most one question screen. It is set on code 103 and cleared by event 6 or when
	 * that screen is destroyed.
	 */
	private static TikuActivity instance;

	@Override
	public void finish() {
		super.finish();
		// The right-side animation mirrors the left-side one that launch sets on entry.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	protected void releaseResources() {
		// Clears the static reference only when it points to this activity, so destroying another
		// TikuActivity leaves the question screen reachable for event 6.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 跳转至指定页
	 * 
	 * @param ctx
	 * @param code
	 */
	public static final void launch(Activity ctx, short code) {
		// The code is stored as a short under "KEY" and must match a case in createFragment.
		Intent intent = new Intent();
		intent.putExtra("KEY", code);
		intent.setClass(ctx, TikuActivity.class);
		ctx.startActivity(intent);
		ctx.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
