/*
 * Cache key strings, each the inherited base API URL plus a fixed suffix.
 */
package com.belrefen.util;

import com.belrefen.common.api.UrlConfig;

/**
 * 需要进行缓存的相关配置
 * 
 */
public class CacheKeys extends UrlConfig {

	public static final String STORAGE_CFA_KEY = baseApiUrl() + "Cfa";

	public static final String START_PAGE_URL = baseApiUrl() + "StartPage";

}
