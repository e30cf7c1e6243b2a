/*
 * Creates an order on the pay server and reads back its order id. All parameters are taken from
 * the OrderInfo and the current user when the request is constructed, so later changes to that
 * OrderInfo are not sent. buildParams only sets the pay URL and returns them, and parseData stores
 * order_id.
 */
package com.belrefen.order.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.a.model.UserInfo;
import com.belrefen.pay.model.OrderInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;

import java.util.Map;

import org.json.JSONObject;

/**
 * 创建订单
 */
public class CreateOrderRequest extends ApiResponse {

    public String orderId = "";
    private final String apiName = "createOrder";

    private Map<String, String> requestParams;

    public CreateOrderRequest(RequestContext pContext,
                              OrderInfo orderInfo,
                              boolean hasBill, short what) {
        super(pContext, what);
        requestParams = new ArrayMap<>();
        requestParams.put("price", orderInfo.price + "");
        requestParams.put("user_name", orderInfo.userName);
        requestParams.put("user_phone", orderInfo.phone);
        requestParams.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
        requestParams.put(UrlConfig.SUBJECT_ID, UserInfo.getInstance().getSubjectId());
        // Without a bill the six bill fields are left out of the request entirely.
        if (hasBill) {
            requestParams.put("bill_title", orderInfo.invoiceTitle);
            requestParams.put("bill_name", orderInfo.receiveName);
            requestParams.put("bill_code", orderInfo.postcode);
            requestParams.put("bill_phone", orderInfo.receivePhone);
            requestParams.put("bill_remark", orderInfo.remark);
            requestParams.put("bill_address", orderInfo.address);
        }
        // type 1: live course order
        if (1 == orderInfo.type) {
            requestParams.put("ret", 1 + "");
            requestParams.put("live_id", orderInfo.productId + "");
        } else {
            requestParams.put("paper_id", orderInfo.productId + "");
            requestParams.put("type", "paper");
        }

        UrlConfig.putCommonParams(requestParams, apiName);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = UrlConfig.payUrl;
        return requestParams;
    }

    @Override
    protected void parseData(String pText) throws Exception {
        JSONObject originalObject = new JSONObject(pText);
        // optString gives an empty string when order_id is missing, matching the field's starting
        // value.
        orderId = originalObject.optString("order_id");
    }

}
