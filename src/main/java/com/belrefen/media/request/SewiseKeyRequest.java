/*
 * Builds an API request for a media item's key and decodes that key from the response. The
 * constructor targets the course learning URL and fills the parameters from the item; parseData
 * base64-decodes key_iv and passes it to CryptoUtils.aesDecrypt with the two halves of the
 * signature made at construction.
 */
package com.belrefen.media.request;

import android.util.SparseIntArray;

import com.belrefen.a.model.UserInfo;
import com.belrefen.pay.alipay.Base64Codec;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.util.CryptoUtils;
import com.belrefen.media.MediaItem;
import com.belrefen.util.http.RequestContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SewiseKeyRequest extends ApiResponse {
	public static final short PROTOCOL_ID = 4073;
	private HashMap<String, String> requestParams;
	private String methodName = "getSewiseKey";
	private String signedKeys;
	
	public String key;

	public SewiseKeyRequest(RequestContext context, short pId, MediaItem player) {
		super(context, pId);

		url=UrlConfig.courseLearningUrl;
		fillParams(player);
	}

	/**
	 * Each item field is added only when it is non-empty or positive; subject_id is added only for
	 * play position 2.
	 */
	private void fillParams(MediaItem player) {
		requestParams = new HashMap<String, String>();

		String val = player.getAltUrl();
		if (null != val && val.length() > 0) {
			requestParams.put("sourceid", val);
		}
		int i = player.getStartOffset();
		if (i > 0) {
			requestParams.put("course_id", String.valueOf(i));
		}
		i = player.getEndOffset();
		if (i > 0) {
			requestParams.put("live_id", String.valueOf(i));
		}
		if (player.getPlayPosition() == 2){
			i = player.getRank();
			if (i > 0) {
				requestParams.put("subject_id", String.valueOf(i));
			}
		}
		// Kept for parseData, where its two halves serve as the decryption arguments.
		signedKeys = UrlConfig.createSign(UserInfo.getInstance().getStudentId()+"", UserInfo.getInstance().getSessionId(), methodName);
		UrlConfig.putCommonParams(requestParams, methodName);
	}
	
	@Override
	protected Map<String, String> buildParams() {
		return requestParams;
	}
	
	@Override
	protected SparseIntArray statusTypes() {
		SparseIntArray res = super.statusTypes();
		// Adds a mapping of status 2100 to type 0 on top of the base table.
		res.put(2100, 0);
		return res;
	}

	@Override
	protected void parseData(final String json) throws Exception {
		// getJSONObject and getString throw when a field is missing, and the exception propagates
		// through the throws clause.
		JSONObject object = new JSONObject(json);
		JSONObject data2 = object.getJSONObject("sewise");
		String val = data2.getString("key_iv");
		byte[] data = Base64Codec.decode(val);
		// Splits at the midpoint, e.g. 32 characters become 0..15 and 16..31.
		key = CryptoUtils.aesDecrypt(data, signedKeys.substring(0, signedKeys.length()/2), signedKeys.substring(signedKeys.length()/2));
	}
}
