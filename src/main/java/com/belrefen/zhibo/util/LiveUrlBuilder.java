package com.belrefen.zhibo.util;

import android.app.Activity;
import android.net.Uri;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.zhibo.model.LiveItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Address of the web page of a web (liveType 0) live course, signed like the API calls.
 */
public final class LiveUrlBuilder {

	private LiveUrlBuilder() {
	}

	public static String build(Activity activity, LiveItem course) {
		Map<String, String> params = new HashMap<>();
		UrlConfig.putCommonParams(params, "applaying");
		Uri.Builder builder = Uri.parse(UrlConfig.applyingUrl).buildUpon();
		builder.appendQueryParameter("live_id", "" + course.liveId);
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue());
		}
		return builder.build().toString();
	}
}
