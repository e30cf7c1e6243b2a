/*
 * Loads one page of notes on an item, either the user's own or others', and maps each JSON object
 * to a StudyProgress. The constructor accepts only TYPE_OWN or TYPE_OTHERS. setItemType should be
 * called before buildParams, or item_type is put as null. parseData leaves notes null for null or
 * empty text; otherwise the text must be a JSON array of objects.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.util.http.RequestContext;

/**
 * 笔记列表
 */
public class NoteListTask extends ApiResponse {

	public static final int TYPE_OWN = 0;
	public static final int TYPE_OTHERS = 1;

	private static final String NOTE_LIST_ACTION = "noteList";
	private int type = TYPE_OWN;
	private int itemId;
	private boolean style;
	private int pageNum;
	private String itemType;
	public List<StudyProgress> notes;

	public NoteListTask(RequestContext requestContext, short taskNo, int type,int itemId, boolean style, int pageNum) {
		super(requestContext, taskNo);
		// For example, type 2 throws IllegalArgumentException before any field is set.
		if (type != TYPE_OTHERS && type != TYPE_OWN) {
			throw new IllegalArgumentException("type is wrong");
		}
		this.type = type;
		this.itemId = itemId;
		this.style = style;
		this.pageNum = pageNum;
		this.url = UrlConfig.noteUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		
		params.put("type",""+type);
		// The mapping is inverse: style true sends "0" and false sends "1".
		params.put("style", style  ? "0" : "1");
		
		params.put("item_id", "" + itemId);
		params.put("subject_id", UserInfo.getInstance().getSubjectId());
		params.put("project_id",UserInfo.getInstance().getProjectId());
		params.put("page_num", "" + pageNum);
		params.put("item_type",itemType);
		UrlConfig.putCommonParams(params, NOTE_LIST_ACTION);
		
		return params;
	}

	@Override
	protected void parseData(String content) throws Exception {
		if (CommonUtil.isNullOrEmpty(content)) {
			return;
		}
		notes = new ArrayList<StudyProgress>();
		JSONArray array = new JSONArray(content);
		int size = array.length();
		for (int i = 0; i < size; i++) {
			// getJSONObject throws for an element that is not an object. That ends the parse and
			// leaves notes holding only the earlier entries.
			JSONObject json = array.getJSONObject(i);
			notes.add(parseNote(json));
		}
	}

	private StudyProgress parseNote(JSONObject json) {
		StudyProgress note = new StudyProgress();
		note.setItemId(json.optInt("item_id"));
		note.setNoteId(json.optInt("note_id"));
		// The note's type is filled from "num", while the "type" key below decides whether the
		// note is own.
		note.setType(json.optInt("num"));
		note.setContent(json.optString("content"));
		note.setStudentId(json.optInt("student_id"));
		// A note is own when "type" is 0. Own notes show the current user's avatar and nickname,
		// not the reply's. Public comes from "isself" 0 for own notes and is always true for others.
		boolean own = json.optInt("type")==0;
		note.setOwn(own);
		if(own){
			UserInfo info = UserInfo.getInstance();
			// Own notes use the avatar URL with a timestamp rather than the plain avatar.
			note.setAvatar(info.getAvatarUrlWithTimestamp());
			note.setNickname(info.getNickname());
			note.setPublic(json.optInt("isself")==0);
		}else{
			note.setAvatar(json.optString("img"));
			note.setNickname(json.optString("nickname"));
			note.setPublic(true);
		}
		// A note counts as collected only when "cai" is exactly 1; a missing key gives false.
		note.setCollected(json.optInt("cai")==1);
		note.setCollectCount(json.optInt("collect_num"));
		// "regdate" is read as a long, and a missing key gives 0.
		note.setRegDate(json.optLong("regdate"));
		return note;
	}
	
	public void setItemType(String e) {
		itemType = e;		
	}

}
