/*
 * Sends a sign-in for one project to UrlConfig.signUrl and reads back the result. buildParams
 * sends the project id given to the constructor with the common parameters under the signIn
 * action. onText records ret and status, and on status 100 stores the sign value and builds a
 * Coupon from the coupons object. The getters and the public sign field hold these results once
 * onText has run.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.home.model.Coupon;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class SignInRequest extends RequestThread {
	private static final String SIGN_IN_KEY = "signIn";

	private String projectId;
	private String ret;
	private int status;
	public int sign;

	private Coupon coupon;

	public SignInRequest(String projectId, RequestContext context, short task) {
		super(context, task);
		this.projectId = projectId;
		delayMillis = 0;
	}

	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.signUrl;

		Map<String, String> params = new ArrayMap<String, String>();
		params.put(UrlConfig.PROJECT_ID, projectId);
		UrlConfig.putCommonParams(params, SIGN_IN_KEY);
		return params;
	}

	@Override
	protected void onText(String data) throws Exception {
		// Every read is strict: ret, status and data must be present even when status isn't 100.
		// On 100 every coupon key must exist, or the exception leaves the coupon only partly
		// filled.
		JSONObject obj = new JSONObject(data);
		ret = obj.getString("ret");
		status = obj.getInt("status");
		JSONObject objData = obj.getJSONObject("data");
		if (status == 100) {
			sign = objData.getInt("sign");
			JSONObject coupons = objData.getJSONObject("coupons");
			coupon = new Coupon();
			coupon.setId(coupons.getString("id"));
			coupon.setCouponGroupId(coupons.getString("coupon_group_id"));
			coupon.setDays(coupons.getString("days"));
			coupon.setInfo(coupons.getString("info"));
			coupon.setName(coupons.getString("name"));
			coupon.setOfferPrice(coupons.getString("offerprice"));
		}
	}

	public String getRet() {
		return ret;
	}

	public int getStatus() {
		return status;
	}

	public Coupon getCoupon() {
		return coupon;
	}
}
