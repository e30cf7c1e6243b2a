/*
 * Requests the detail of one charged paper by its id and turns the JSON reply into a ChapterInfo.
 * buildParams adds the common parameters for the action plus paper_id. onText reads the status and
 * the "ret" message, then copies four values from the "data" object. The getters return what
 * onText stored.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.model.ChapterInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class ChargePaperDetailTask extends RequestThread{

	private final String action="getChargePaperDetail";
	
	private int status;
	
	private String message;
	
	private String paperId;
	
	private ChapterInfo paperDetail;
	
	public ChargePaperDetailTask(RequestContext requestContext, short taskNo,String paperId) {
		super(requestContext, taskNo);
		this.url=UrlConfig.rootUrl;
		this.paperId = paperId;
	}

	@Override
	protected Map<String, String> buildParams() {
		// Fills the inherited params field as well as returning it.
		params=new ArrayMap<String, String>();
		UrlConfig.putCommonParams(params, action);
		params.put("paper_id", paperId);
		return params;
	}

	@Override
	protected void onText(String content) throws Exception {
		super.onText(content);
		// A new ChapterInfo is set before parsing, so an exception partway through leaves a partly
		// filled object behind.
		paperDetail = new ChapterInfo();
		JSONObject o=new JSONObject(content);
		status = o.optInt("status");
		message = o.optString("ret");
		// getInt and getString throw JSONException when a key is absent, so "data" must hold num,
		// title, img and name.
		o=o.optJSONObject("data");
		int count=o.getInt("num");
		paperDetail.setCount(count);
		// Keys map to fields: "title" goes to name, "img" to url, "name" to desc.
		paperDetail.setName(o.getString("title"));
		paperDetail.setUrl(o.getString("img"));
		paperDetail.setDesc(o.getString("name"));
		
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public ChapterInfo getPaperDetail() {
		// If onText never stored a value, this returns an empty ChapterInfo instead of null. The
		// created object is kept, so later calls return the same instance.
		if(paperDetail==null){
			paperDetail = new ChapterInfo();
		}
		return paperDetail;
	}
	
}
