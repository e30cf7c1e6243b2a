/*
 * Callback that decides whether an account, or a named action with parameters, is allowed.
 */
package com.belrefen.account.callback;

import com.belrefen.a.model.UserInfo;

import java.util.HashMap;

/**
 * 账号验证器
 */
public interface AccountValidator {
	
	/**
	 * @param userInfo 账号信息
	 */
	boolean isAllowed(UserInfo userInfo);

	boolean isAllowedWithParams(String action, HashMap<String, Object> params);

}
