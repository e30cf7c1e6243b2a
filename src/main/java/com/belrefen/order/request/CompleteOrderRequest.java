/*
 * Fetches one page of the user's completed paper orders and turns the reply into PaperOrder
 * objects with their sub-orders. buildParams sends the page number and type paper to the pay URL
 * under accessCompleteOrder. onText reads status, and on status 100 parses every entry of
 * data.listComplete through parsePaperOrder; otherwise it keeps the ret text as message.
 */
package com.belrefen.order.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.order.bean.PaperOrder;
import com.belrefen.order.bean.PaperSubOrder;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteOrderRequest extends RequestThread {

    private int pageNum;
    public int status;
    public String message;
    public List<PaperOrder> orders;

    public CompleteOrderRequest(RequestContext context, short what, int pageNum) {
        super(context, what);
        this.pageNum = pageNum;
        this.url = UrlConfig.payUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("page_num", pageNum + "");
        params.put("type", "paper");
        UrlConfig.putCommonParams(params, "accessCompleteOrder");
        return params;
    }

    @Override
    protected void onText(String pText) throws Exception {
        JSONObject jsonObject = new JSONObject(pText);
        status = jsonObject.optInt("status");
        if (status == 100) {
            // On success orders is a new list even when listComplete is missing or empty; on any
            // other status it keeps its earlier value, null if never set.
            orders = new ArrayList<>();
            // Unlike the course request, a missing data object throws here, and the exception
            // leaves onText with orders empty.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONArray ordersArray = dataObject.optJSONArray("listComplete");
            if (null != ordersArray && ordersArray.length() > 0) {
                int ordersCount = ordersArray.length();
                JSONObject orderObject;
                for (int i = 0; i < ordersCount; i++) {
                    orderObject = ordersArray.getJSONObject(i);
                    orders.add(parsePaperOrder(orderObject));
                }
            }
        } else {
            message = jsonObject.optString("ret");
        }
    }

    private PaperOrder parsePaperOrder(JSONObject jsonObject) {
        PaperOrder mOrder = new PaperOrder();
        mOrder.setPaperTitle(jsonObject.optString("paper_title"));
        mOrder.setCourseId(jsonObject.optInt("courseId"));
        mOrder.setOrderId(jsonObject.optString("orderId"));
        // optDouble yields NaN when payPrice is absent.
        mOrder.setPrice(jsonObject.optDouble("payPrice"));

        JSONArray subPapers = jsonObject.optJSONArray("paper_mj");
        if (null != subPapers && subPapers.length() > 0) {
            JSONObject subPaper;
            int papersCount = subPapers.length();
            for (int i = 0; i < papersCount; i++) {
                // Entries in paper_mj that are not objects are skipped rather than failing the
                // whole order.
                subPaper = subPapers.optJSONObject(i);
                if (null == subPaper) continue;
                PaperSubOrder subOrder = new PaperSubOrder();
                subOrder.setPaperId(subPaper.optInt("paper_id"));
                subOrder.setTitle(subPaper.optString("title"));
                // A missing status becomes -1, which the order row treats like any status other
                // than 0 or 1 and shows the start image.
                subOrder.setStatus(subPaper.optInt("status", -1));
                subOrder.setPdid(subPaper.optInt("pdid"));
                subOrder.setType(subPaper.optInt("type"));
                mOrder.addPaperSubOrder(subOrder);
            }
        }
        return mOrder;
    }
}
