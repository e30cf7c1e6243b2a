/*
 * Requests the live URL for liveId together with the common and user parameters. It maps the
 * response's numeric status to one of the STATE_ values and, on success, takes the user name and a
 * configXML request URL out of the returned live_url. config.ready becomes true only when this
 * whole path completes, which LiveController checks before fetching the configuration.
 */
package com.belrefen.zhibo.bbb.meeting;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestThread;
import com.belrefen.util.http.RequestContext;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.LiveSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class LiveUrlTask 
		extends RequestThread{

    private static final String FULL_NAME_KEY = "fullName";
	private static final String LIVE_URL_KEY = "bbbLiveUrl";

	private LiveSession config;
    private String liveId;

	public static final int STATE_NONE = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_RETRY = 2;
	public static final int STATE_FAILED = 3;

	/**
	 * Equals 4, so it stays distinct from STATE_FAILED (3).
	 */
	protected static final int STATE_EXPIRED = 3 + 1;

	public int status;
	public String errorMessage;
	
    private final String playVersion = "1";

    public LiveUrlTask(final RequestContext context, final LiveSession config,
            final String liveId) {
        super(context, LiveController.TASK_LIVE_URL);
        this.config = config;
        this.liveId = liveId;
        // Reset so that any early return in onText leaves the session marked not ready.
        config.ready = false;
    }

    protected final void mapStatusCode(final int code) {
        // Each listed code maps to success, retry or expired, and every other code counts as
        // failed. Only STATE_SUCCESS lets onText go on.
        switch (code) {
        case 1100:
        case 2100:
        case 2200:
        case 2300:
            status = STATE_SUCCESS;
            break;
        case 104:
        case 105:
        case 999:
            status = STATE_RETRY;
            break;
        case 1101:
        case 2101:
        case 2301:
            status = STATE_EXPIRED;
            break;
        default:
            status = STATE_FAILED;
            break;
        }
    }
	@Override
    protected final Map<String, String> buildParams() {
		url = UrlConfig.zhiboUrl;
		final HashMap<String, String> params = new HashMap<String, String>();
		// The common parameters come first, then the request-specific live id, play version and
		// nickname.
		UrlConfig.putCommonParams(params, LIVE_URL_KEY);
        
		params.put("live_id", liveId);
		params.put("play_version", playVersion);
		params.put("nickname", UserInfo.getInstance().getNickname());
        return params;
    }

	@Override
    protected final void onText(final String text) throws Exception {

        if (text == null) {
            return;
        }

        final JSONObject payload = new JSONObject(text);
        mapStatusCode(payload.optInt("status"));

        // Each missing level of data.returnList.live_url below ends the parse with ready still
        // false.
        if (status != STATE_SUCCESS) {
            return;
        }
        
        final JSONObject root = payload.optJSONObject("data");
        if (root == null) {
            return;
        }
        
        final JSONObject list = root.optJSONObject("returnList");
        if (list == null) {
            return;
        }
        
        final String liveUrl = list.optString("live_url");
        if (liveUrl == null) {
            return;
        }

        // The user name lies between "fullName=" and the next '&'. For
        // "…/api/join?fullName=Ann&room=7", the start lands just past the '=' and userName becomes
        // "Ann".
        final int userNameStart = liveUrl.indexOf(FULL_NAME_KEY) +
                FULL_NAME_KEY.length() + 1;
        final int userNameEnd = liveUrl.indexOf('&', userNameStart);
        config.userName = liveUrl.substring(userNameStart, userNameEnd);
        
        // Cuts just past the last '/' before the query. The same URL gives "…/api/", so
        // configXmlUrl becomes "…/api/configXML?a=".
        final int urlEnd = liveUrl.lastIndexOf('/', liveUrl.indexOf('?')) + 1;
        
        final StringBuilder callBuilder = new StringBuilder(liveUrl.substring(0, urlEnd));
        callBuilder.append("configXML");
        callBuilder.append('?').append("a=");
        
        config.configXmlUrl = callBuilder.toString();
        
        config.liveUrl = liveUrl;
        config.ready = true;
    }

}
