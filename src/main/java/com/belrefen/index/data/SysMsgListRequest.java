/*
 * Fetches one page of system messages under the listSysMsg method and turns the JSON reply into
 * SysMsg objects. The constructor fixes the page number and URL. buildParams sends that page with
 * refresh_time 0, the current user's project id and the common parameters. onText stores ret and
 * status, and it builds the message list only when status is 100.
 */
package com.belrefen.index.data;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class SysMsgListRequest extends RequestThread {

    /** 接口方法 **/
    private static final String API_METHOD = "listSysMsg";

    private int                 page;
    private int                 status;
    private String              ret;
    private List<SysMsg>        messages;

    public SysMsgListRequest(RequestContext context, short resultCode, int page) {
        super(context, resultCode);
        this.page = page;
        url = UrlConfig.setUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("refresh_time", "0");
        params.put("page", "" + page);
        params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
        UrlConfig.putCommonParams(params,API_METHOD);
        return params;
    }

    @Override
    protected void onText(String source) throws Exception {

        JSONObject item = new JSONObject(source);
        ret = item.optString("ret");
        status = item.optInt("status");
        // On any other status, messages is left as it was, which is null unless an earlier parse
        // succeeded, so callers should check getStatus before getMessages.
        if (status == 100) {
            messages = new ArrayList<SysMsg>();
            // getJSONArray and getInt throw when data or sysId is missing, and the exception
            // leaves onText through its throws clause, unlike the opt calls, which fall back to
            // empty text or 0.
            JSONArray array = item.getJSONArray("data");
            int len = array.length();
            JSONObject jsonItem;
            for (int i = 0; i < len; i++) {
                jsonItem = array.getJSONObject(i);
                SysMsg msg = new SysMsg();
                msg.setId(jsonItem.getInt("sysId"));
                msg.setTitle(jsonItem.optString("sysTitle"));
                msg.setUrl(jsonItem.optString("sysUrl"));
                msg.setSummary(jsonItem.optString("sysSummary"));
                msg.setDate(jsonItem.optString("sysDate"));
                msg.setType(jsonItem.optInt("sysType"));
                // A missing mark reads as 0 through optInt and so counts as unread; mark 1 marks
                // the message as read.
                msg.setUnread(jsonItem.optInt("mark") == 0);
                messages.add(msg);
            }
        }
    }

    public String getMessage() {
        return ret;
    }

    public int getStatus() {
        return status;
    }

    public List<SysMsg> getMessages() {
        return messages;
    }
}
