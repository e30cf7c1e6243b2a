/*
 * Sends one system-message id under the accessSysMsg method and keeps the reply's ret text and
 * status code for the caller. The constructor fixes the id and the target URL. buildParams turns
 * the id into the sys_id parameter and adds the common parameters. onText fills ret and status
 * from the JSON reply, and the two getters read them back.
 */
package com.belrefen.index.data;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 访问系统消息的请求
 */
public class AccessSysMsgRequest extends RequestThread {

    /** 接口方法 **/
    private static final String API_METHOD = "accessSysMsg";
    private int            sysId;
    private int             status;
    private String ret;

    public AccessSysMsgRequest(RequestContext context, short resultCode,int sysId) {
        super(context, resultCode);
        this.sysId = sysId;
        url = UrlConfig.setUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("sys_id", "" + sysId);
        UrlConfig.putCommonParams(params,API_METHOD);
        return params;
    }

    @Override
    protected void onText(String source) throws Exception {

        JSONObject item = new JSONObject(source);
        // optString and optInt fall back to an empty string and 0, so a reply without a status key
        // reads as status 0.
        ret = item.optString("ret");
        status = item.optInt("status");
    }

    public String getMessage() {
        return ret;
    }

    public int getStatus() {
        return status;
    }
}
