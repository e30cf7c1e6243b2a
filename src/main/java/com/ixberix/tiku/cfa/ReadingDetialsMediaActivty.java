/*
 * Video player screen around reading-detail content. Each instance registers itself in shared
 * static state: as the root when the practice is not yet submitted, or in a stack when it is.
 * Events 143 and 144 finish those instances, and releaseResources unregisters them. Event 140
 * builds a one-item play list from the question's video and hands it to PlayerManager. onResume
 * installs it again whenever this instance comes back to the front.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrefen.common.util.ToastUtil;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlayerManager;
import com.belrefen.media.activity.SmallMediaPlayActivity;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.fragment.ExplainFragment;
import com.belrefen.tiku.fragment.ReadingDetailFragment;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * video player activity
 * 
 */
public class ReadingDetialsMediaActivty extends SmallMediaPlayActivity implements UIEventListener {
	private ExplainFragment titleFragment;

	private List<MediaItem> playList;

	/**
	 * The list is shared by every instance and holds those opened after submission until event 143
	 * or 144 or releaseResources removes them.
	 */
	private static List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * Only one root is kept, so a later unsubmitted instance replaces the previous one.
	 */
	private static Activity rootActivity;

	@Override
	public Fragment createContentFragment() {
		if (ExamState.getPractice().submitted) {
			activityStack.add(this);
		} else {
			rootActivity = this;
		}
		return new ReadingDetailFragment(this);
	}

	@Override
	public void onContentReady() {
		titleView.setVisibility(View.VISIBLE);

		titleFragment = new ExplainFragment(this);
		// The title fragment is added to media_fm_title through the transaction field.
		transaction.add(R.id.media_fm_title, titleFragment);
	}

	@Override
	public void onMenuAction() {
		new ToastUtil(this).show(R.string.media_hint_no_video);
	}

	@Override
	public int getBackgroundRes() {
		return R.drawable.tk_bg_video;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// hand this page's play list back to the player when it returns to front
		if (playList != null && playList.size() > 0) {
			// An empty list counts as no list, so the player gets null.
			PlayerManager.getInstance().mPlayList = playList;
		} else {
			PlayerManager.getInstance().mPlayList = null;
		}
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		activityStack.remove(this);
		if (rootActivity == this) {
			rootActivity = null;
		}
	}

	@Override
	public void onUIEvent(short code, Object... rets) {
		switch (code) {
		case 132:// 查看大图
			ZoomImageActivity.launch(this, ExamState.getMain().imageUrl);
			break;
		case 137:// reopen the player without a play list
			PlayerManager.getInstance().mPlayList = null;
			start(this);
			break;
		case 140:// question loaded: build the play list from its video
			Object obj = rets[0];
			// A missing argument or any object that is not a QuestionDetail leaves the play list
			// unchanged.
			if (obj == null || !(obj instanceof Question.QuestionDetail)) {
				break;
			}
			Question.QuestionDetail detail = (Question.QuestionDetail) obj;
			Question.VideoInfo vInfo = detail.getVideo();
			if (vInfo == null) {
				break;
			}
			List<MediaItem> playList = new ArrayList<MediaItem>();
			MediaItem mediaItem = new MediaItem();

			mediaItem.setName(detail.getTitle());
			mediaItem.setPath(vInfo.getVideoId());
			mediaItem.setAltUrl(vInfo.getSourceId());
			mediaItem.setEncType(vInfo.getEncType());
			mediaItem.setLocalVideo(vInfo.isLocalVideo());
			mediaItem.setToken(vInfo.getDecryptedKey());

			// Every item built here starts with play position 2.
			mediaItem.setPlayPosition(2);

			playList.add(mediaItem);
			// The list is stored both here and in PlayerManager, so onResume can restore it after
			// another instance has replaced the player's list.
			this.playList = playList;
			PlayerManager.getInstance().mPlayList = playList;
			break;

		case 141: {
			obj = rets[0];
			if (obj == null || !(obj instanceof Question)) {
				break;
			}
			Question p = (Question) obj;
			p.getQuestionId();
			p.getSort();
			break;
		}
		case 144:// finish the root activity, then the stacked ones
			// There is no break after this block: event 144 continues into 143 and also finishes
			// every stacked activity.
			if (rootActivity != null) {
				rootActivity.finish();
				rootActivity = null;
			}
		case 143:// finish the stacked activities
			for (int i = 0, len = activityStack.size(); i < len; i++) {
				activityStack.get(i).finish();
			}
			// After every stacked activity has been told to finish, the list is emptied.
			activityStack.clear();
			break;
		case 142:// reload the explanation
			if (titleFragment != null) {
				titleFragment.loadContent();
			}
			break;
		case 200:
			TikuActivity.launch(this, (short) 200);
			break;
		default:
			break;
		}
	}

	/**
	 * No extras are added, so the new instance takes its content from shared state such as
	 * ExamState.
	 */
	public final static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ReadingDetialsMediaActivty.class);
		activity.startActivity(intent);
	}

}
