/*
 * Requests a paper again by its pdid, using the "repeatExam" action. The response handling comes
 * from AbstractPaperRequest, with setSkipUserAnswers called at construction.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;

/**
 * 再做一次
 * 
 */
public class RepeatExamRequest extends AbstractPaperRequest {

	private static final String actionName = "repeatExam";
	private int paperDataId;

	public RepeatExamRequest(RequestContext context, short requestCode, int paperDataId) {
		super(context, requestCode);
		this.paperDataId = paperDataId;
		this.url = UrlConfig.rootUrl;
		setSkipUserAnswers();
	}

	@Override
	protected Map<String, String> buildParams() {

		Map<String, String> map = new ArrayMap<String, String>();
		// Only pdid and the common parameters are sent, with no project or subject id.
		map.put("pdid", paperDataId + "");
		UrlConfig.putCommonParams(map, actionName);
		return map;
	}

}
