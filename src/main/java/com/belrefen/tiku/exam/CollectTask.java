/*
 * Sends a collect or uncollect request for one note to the note URL. The note is identified by
 * item, friend and note ids plus the current user's project and subject. The reply's status and
 * "ret" text go into public fields that callers read after onText has run.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 收藏或取消收藏
 */
public class CollectTask extends RequestThread {

	private static final String COLLECT_ACTION = "collect";

	private int itemId;
	private int friendId;
	private int noteId;
	private boolean isCollect;
	public int status;
	public String ret;

	public CollectTask(RequestContext requestContext, short taskNo, int itemId,int friendId, int noteId, boolean isCollect) {
		super(requestContext, taskNo);
		this.itemId = itemId;
		this.friendId = friendId;
		this.noteId = noteId;
		this.isCollect = isCollect;
		this.url = UrlConfig.noteUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id",UserInfo.getInstance().getProjectId());
		params.put("subject_id", UserInfo.getInstance().getSubjectId());
		params.put("item_id", "" + itemId);
		params.put("friend_id", "" + friendId);
		params.put("note_id", "" + noteId);
		// The flag maps inversely to the digit: isCollect true sends "0" and false sends "1".
		params.put("status", isCollect ? "0" : "1");
		UrlConfig.putCommonParams(params, COLLECT_ACTION);
		return params;
	}

	@Override
	protected void onText(String content) throws Exception {

		// Only an unparsable body throws here. A missing "status" gives 0 and a missing "ret"
		// gives an empty string.
		JSONObject json = new JSONObject(content);
		status = json.optInt("status");
		ret = json.optString("ret");
	}

}
