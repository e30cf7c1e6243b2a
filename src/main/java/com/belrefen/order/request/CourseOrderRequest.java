/*
 * Fetches one page of the user's completed course orders from the same accessCompleteOrder api,
 * with type course, and builds a LiveItem from each entry of data.listComplete. Callers read
 * status, then lives on status 100 or message otherwise.
 */
package com.belrefen.order.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;
import com.belrefen.zhibo.model.LiveItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseOrderRequest extends RequestThread {

    private int pageNum;
    private boolean backlive;
    public int status;
    public String message;
    public List<LiveItem> lives;

    public CourseOrderRequest(RequestContext context, short what, int pageNum, boolean backlive) {
        super(context, what);
        this.pageNum = pageNum;
        this.backlive = backlive;
        this.url = UrlConfig.payUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("page_num", pageNum + "");
        params.put("type", "course");
        params.put("backlive", backlive ? "1" : "0");
        UrlConfig.putCommonParams(params, "accessCompleteOrder");
        return params;
    }

    @Override
    protected void onText(String pText) throws Exception {
        JSONObject jsonObject = new JSONObject(pText);
        status = jsonObject.optInt("status");
        if (status == 100) {
            // On status 100 lives is always a fresh list; it stays empty when data or listComplete
            // is absent, since optJSONObject returns null instead of throwing.
            lives = new ArrayList<>();
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (null != dataObject) {
                JSONArray ordersArray = dataObject.optJSONArray("listComplete");
                if (null != ordersArray && ordersArray.length() > 0) {
                    int ordersCount = ordersArray.length();
                    JSONObject orderObject;
                    for (int i = 0; i < ordersCount; i++) {
                        // getJSONObject throws on an entry that is not an object, so one such
                        // entry fails the whole page instead of being skipped.
                        orderObject = ordersArray.getJSONObject(i);
                        LiveItem item = new LiveItem(orderObject);
                        lives.add(item);
                    }
                }
            }
        } else {
            // On failure lives keeps its earlier value and message holds the server's ret text,
            // empty if absent.
            message = jsonObject.optString("ret");
        }
    }

}
