/*
 * Handles taps on push notifications. openUrl opens the message URL in a web view in a new task.
 * openActivity copies the message extras into a trimmed map, reads a short KEY and an optional
 * SUBJECTID, then lets a per-screen handler decide whether to start the named activity. Each
 * handler also prepares shared state that screen reads, such as the exam type, the opened news
 * item or LiveManager's current live. Without a KEY extra, or for any activity other than the
 * three handled ones, nothing is started.
 */
package com.ixberix.tiku.cfa.config;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.a.model.UserInfo;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.SharedState;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.TikuActivity;
import com.ixberix.tiku.cfa.WebViewActivity;
import com.ixberix.tiku.cfa.ZhiboActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 推送通知点击处理
 */
public class NotificationClickHandler extends UmengNotificationClickHandler {

	@Override
	public void openUrl(Context context, UMessage msg) {
		String path = msg.url;
		if (!TextUtils.isEmpty(path)) {
			Intent webIntent = new Intent(context, WebViewActivity.class);
			webIntent.putExtra(WebViewActivity.KEY_URL, path);
			// NEW_TASK is needed because the context here need not be an activity.
			webIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}

	@Override
	public void openActivity(Context context, UMessage msg) {
		String activityName = msg.activity.trim();
		Intent activityIntent = new Intent();
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.setClassName(context, activityName);
		
		boolean isStart = false;
		
		Map<String, String> customize = msg.extra;
		Map<String, String> kv = null;
		if (customize != null) {
			// Null keys are skipped and null values become empty strings, so later lookups never
			// see null; e.g. {" KEY ": "3 "} becomes {"KEY": "3"}.
			kv = new ArrayMap<>();
			for (String k : customize.keySet()) {
				if (k == null) continue;
				String v = customize.get(k);
				if (v == null) {
					v = "";
				}
				kv.put(k.trim(), v.trim());
			}
		}
		if (kv != null && kv.containsKey("KEY")) {
			short key = 0;
			try {
				// A non-numeric or out-of-range KEY leaves key at 0, which none of the handlers
				// accepts.
				key = Short.parseShort(kv.get("KEY"));
			} catch (Exception e) {
			}
			// Written as a short extra, the same type ZhiboActivity.launch uses for KEY.
			activityIntent.putExtra("KEY", key);
			if (kv.containsKey("SUBJECTID")) {
				try {
					int subjectId = Integer.parseInt(kv.get("SUBJECTID"));
					// Only these three subject IDs are applied; other values and parse failures
					// leave the subject unchanged.
					if (subjectId == 28 || subjectId == 29 || subjectId == 30) {
						UserInfo.getInstance().setSubjectId(subjectId + "");
					}
				} catch (Exception e) {
				}
			}
			if (TikuActivity.class.getName().equals(activityName)) {
				isStart = handleTikuLink(key);
			} else if (IndexActivity.class.getName().equals(activityName)) {
				isStart = handleIndexLink(key , kv);
			} else if (ZhiboActivity.class.getName().equals(activityName)) {
				isStart = handleZhiboLink(key , kv);
			}
		}
		
		if (isStart) {
			context.startActivity(activityIntent);
		}
	}

	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		// 暂无
	}

	/**
	 * 处理题库推送
	 */
	private boolean handleTikuLink(short key) {
		// Keys 3 and 4 also set the exam type to the key itself before starting. Key 5 always
		// starts, and 152 starts only for a logged-in user.
		boolean isStart = false;
		if (key == 4) {
			ExamState.getMain().examType = 4;
			isStart = true;
		} else if (key == 3) {
			ExamState.getMain().examType = 3;
			isStart = true;
		} else if (key == 5 || (key == 152 && UserInfo.getInstance().isLoggedIn())) {
			isStart = true;
		}
		return isStart;
	}

	/**
	 * 处理资讯推送
	 */
	private boolean handleIndexLink(short key , Map<String, String> kv) {
		// Key 2 starts directly. Key 3 needs TITLE and a numeric ID; PICURL may be absent, which
		// leaves the cover URL null.
		boolean isStart = false;
		if (2 == key) {
			isStart = true;
		} else if (3 == key
				&& kv.containsKey("TITLE") && kv.containsKey("ID")) {
			String title = kv.get("TITLE");
			int id = 0;
			try {
				id = Integer.parseInt(kv.get("ID"));
			} catch (Exception e) {
				return isStart;
			}
			
			String picUrl = kv.get("PICURL");
			ZixunItem item = new ZixunItem();
			item.setId(id + "");
			item.setTitle(title);
			item.setCoverUrl(picUrl);
			item.setSummary("");
			// The opened news item reaches the started screen through SharedState, not through the
			// intent.
			SharedState.openedZixun = item;
			isStart = true;
		}
		return isStart;
	}

	/**
	 * 处理直播推送
	 */
	private boolean handleZhiboLink(short key , Map<String, String> kv) {
		// Key 1 starts directly. Key 3 with a numeric ID, e.g. ID "42", first makes a LiveItem
		// carrying only liveId 42 the current live, then ZhiboActivity starts.
		boolean isStart = false;
		if (1 == key) {
			isStart = true;
		} else if (3 == key
				&& kv.containsKey("ID")) {
			int id = 0;
			try {
				id = Integer.parseInt(kv.get("ID"));
			} catch (Exception e) {
				return isStart;
			}
			
			LiveItem item=new LiveItem();
			item.liveId=id;
			LiveManager.getInstance().currentLive = item;
			isStart = true;
		}
		return isStart;
	}
}
