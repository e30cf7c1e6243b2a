/*
 * Submits note text for one item to the note URL. On status 100 it builds a new StudyProgress or
 * updates the one passed in. Passing a null note means a new note with type 0; otherwise the type
 * comes from the given note. setItemType should be called before buildParams, or item_type is put
 * as null. After onText, callers read status, ret and note.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 提交笔记
 */
public class NoteHandleTask extends RequestThread {

	private static final String NOTE_HANDLE_ACTION = "noteHandle";
	private boolean isPublic = true;
	private String content;
	private int itemId;
	private int type;
	public int status;
	public String ret;
	public StudyProgress note;
	private String itemType;
	public NoteHandleTask(RequestContext requestContext, short taskNo, boolean isPublic, String content, int itemID,StudyProgress note) {
		super(requestContext, taskNo);
		this.isPublic = isPublic;
		this.content = content;
		itemId = itemID;
		this.note = note;
		// Editing sends the existing note's type, while a new note (null) sends 0.
		type = note==null?0:note.getType();
		this.url = UrlConfig.noteUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id",UserInfo.getInstance().getProjectId());
		params.put("subject_id", UserInfo.getInstance().getSubjectId());
		params.put("item_id", "" + itemId);
		params.put("type",""+type);
		// isPublic true sends "0", false sends "1".
		params.put("isself", isPublic  ? "0" : "1");
		params.put("content", content);
		params.put("item_type",itemType);
		
		UrlConfig.putCommonParams(params, NOTE_HANDLE_ACTION);
		return params;
	}

	@Override
	protected void onText(String content) throws Exception {

		JSONObject json = new JSONObject(content);
		status = json.optInt("status");
		ret = json.optString("ret");
		if(status==100){
			json = json.optJSONObject("data");
			// Status 100 needs a "data" object: otherwise json is null here and optInt is called
			// on null.
			int noteId = json.optInt("note_id");
			if(note==null){
				note = new StudyProgress();
				UserInfo info = UserInfo.getInstance();
				note.setNoteId(noteId);
				note.setPublic(isPublic);
				note.setItemId(itemId);
				note.setCollected(false);
				// The field this.content is needed because the method parameter content, the
				// response body, shadows it.
				note.setContent(this.content);
				note.setType(0);
				note.setOwn(true);
				note.setNickname(info.getNickname());
				note.setStudentId(info.getStudentId());
				note.setAvatar(info.getAvatar());
				// regDate is in seconds since the epoch, taken from the device clock.
				note.setRegDate(System.currentTimeMillis()/1000);
			}else{
				// An existing note only has its content replaced. Its id, visibility and other
				// fields keep their values, even if isPublic differs.
				note.setContent(this.content);
			}
		}
	}
	public void setItemType(String e) {
		itemType = e;		
	}

}
