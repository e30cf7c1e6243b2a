package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.belrefen.common.api.UrlConfig;

/**
 * WebView for HTML fragments shipped inside API data (question text, news, course intros).
 * Relative links and pictures resolve against the API host.
 */
public class InnerWebView extends WebView {

	/** base for relative links, without the trailing slash */
	protected String baseUrl;

	public InnerWebView(Context context) {
		super(context);
		init();
	}

	public InnerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		String base = UrlConfig.baseApiUrl();
		baseUrl = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	/**
	 * shows an HTML fragment
	 */
	public void loadHtml(String html) {
		loadDataWithBaseURL(baseUrl + "/", html, "text/html", "UTF-8", null);
	}
}
