package com.belrefen.pay.alipay;

import android.text.TextUtils;

/**
 * The answer of the Alipay SDK: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/** 9000 paid, 8000 being processed, other values not paid */
	public String getResultStatus() {
		return resultStatus;
	}
}
