/*
 * Renders a composite question into the inherited HTML template and keeps the WebView from
 * following any link. On the UI thread, render strips every "<hr />" from the template, formats it
 * with content and an empty second argument, and passes the result to setContent.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 复合题题目的html管理
 */
public class CompositeQuestionWebView extends QuestionWebView {


	public CompositeQuestionWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@Override
	protected void initView(Context c) {
		super.initView(c);
		setWebViewClient(new QuestionPageClient());
	}

	@Override
	public void render() {
		post(new Runnable() {
			@Override
			public void run() {
				String html = templateHtml;
				if (templateHtml.contains("<hr />")) {
					html = templateHtml.replace("<hr />", "");
				}
				html = String.format(html, content, "");
				setContent(html);
			}
		});
	}

	protected class QuestionPageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (disableEditOnLoad) {
				// Calls the page's setEditable function with 0 after each load.
				loadUrl("javascript: setEditable(0);");
			}
		}
	}
}
