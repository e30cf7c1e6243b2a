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

    private Map<String, String> params4;

    public CreateOrderRequest(RequestContext pContext,
                              OrderInfo orderInfo,
                              boolean hasBill, short what) {
        super(pContext, what);
        params4 = new ArrayMap<>();
        params4.put("price", orderInfo.price + "");
        params4.put("user_name", orderInfo.userName);
        params4.put("user_phone", orderInfo.phone);
        params4.put("project_id", UserInfo.getInstance().getProjectId());
        params4.put("subject_id", UserInfo.getInstance().getSubjectId());
        if (hasBill) {
            params4.put("bill_title", orderInfo.invoiceTitle);
            params4.put("bill_name", orderInfo.receiveName);
            params4.put("bill_code", orderInfo.postcode);
            params4.put("bill_phone", orderInfo.receivePhone);
            params4.put("bill_remark", orderInfo.remark);
            params4.put("bill_address", orderInfo.address);
        }
        // type 1: live course order
        if (1 == orderInfo.type) {
            params4.put("ret", 1 + "");
            params4.put("live_id", orderInfo.productId + "");
        } else {
            params4.put("paper_id", orderInfo.productId + "");
            params4.put("type", "paper");
        }

        UrlConfig.putCommonParams(params4, apiName);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = UrlConfig.payUrl;
        return params4;
    }

    @Override
    protected void parseData(String pText) throws Exception {
        JSONObject originalObject = new JSONObject(pText);
        orderId = originalObject.optString("order_id");
    }

}
