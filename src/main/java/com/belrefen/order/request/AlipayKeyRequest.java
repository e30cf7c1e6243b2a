/*
 * Requests the Alipay partner, seller and private key for one order and decrypts them from the
 * reply. The constructor builds the parameters and a sign key from the current user's student id,
 * session id and the api name. buildParams points the request at the pay URL and hands those
 * parameters over, and parseData uses the same sign key to decrypt the reply and fill the three
 * public fields.
 */
package com.belrefen.order.request;

import com.belrefen.a.model.UserInfo;
import com.belrefen.pay.alipay.Base64Codec;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.util.CryptoUtils;
import com.belrefen.util.http.RequestContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拉取支付宝key
 */
public class AlipayKeyRequest extends ApiResponse {

    private final String apiName = "getAlipayKey";

    protected Map<String, String> requestParams;
    private String signKey;

    public String partner = null;
    public String seller = null;
    public String rsaPrivate = null;

    public AlipayKeyRequest(RequestContext pContext, short pWhat, String orderId) {
        super(pContext, pWhat);
        requestParams = new HashMap<>();
        requestParams.put("order_id", orderId);

        // sign
        int studentId = UserInfo.getInstance().getStudentId();
        String sessionId = UserInfo.getInstance().getSessionId();
        signKey = UrlConfig.createSign(studentId + "", sessionId, apiName);

        UrlConfig.putCommonParams(requestParams, apiName);

    }

    @Override
    protected Map<String, String> buildParams() {
        url = UrlConfig.payUrl;
        return requestParams;
    }

    @Override
    protected void parseData(String pText) throws Exception {
        requestParams = null;
        // A null reply leaves partner, seller and rsaPrivate null.
        if (pText == null) return;
        JSONObject jsonObject = new JSONObject(pText);
        pText = jsonObject.optString("info");
        // decode
        byte[] bytes = Base64Codec.decode(pText);
        // The sign key is cut into halves for the two key arguments: a 32-character key gives
        // characters 0 to 15 and 16 to 31, and an odd length puts the extra character in the
        // second half.
        pText = CryptoUtils.aesDecrypt(bytes,
                signKey.substring(0, signKey.length() / 2),
                signKey.substring(signKey.length() / 2));
        JSONObject object = new JSONObject(pText);
        partner = object.optString("partner");
        seller = object.optString("seller");
        rsaPrivate = object.optString("rsa_private");
    }
}
