/*
 * Shows one web page in a WebView. The static start helpers pack url, title, page type and
 * ad-stats fields into the intent, and onCreate reads them back. onCreate applies the page type to
 * the title bar and settings, fixes up the url and loads it. PageClient then decides which
 * followed links stay in the view, which go to other apps and which are dropped, while
 * ProgressChromeClient mirrors loading progress in the bar. Back, from the key or the title-bar
 * button, walks the page history before closing the screen.
 */
package com.ixberix.tiku.cfa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.SensorsAnalytics;

public final class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private String url, title, advType, adFrom;
	private ImageView backButton;
	private RelativeLayout titleBar;
	private TextView titleView;
	/**
	 * TYPE_NORMAL shows the title bar; TYPE_READONLY hides it, disables clicks and lets the
	 * WebView follow links by itself.
	 */
	private byte type;
	private ProgressBar progressBar;
	/**
	 * Limits the page-finished ad stat to one report per screen, however many pages load.
	 */
	private boolean statsReported;

	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ADV_TYPE = "shenCeAdvType";
	public static final String KEY_ADA_FROM = "shenCeAdaFrom";
	public static final byte TYPE_NORMAL = 0x0;
	public static final byte TYPE_READONLY = 0x1;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		Intent intent = getIntent();
		url = intent.getStringExtra(KEY_URL);
		title = intent.getStringExtra(KEY_TITLE);
		// A missing type defaults to TYPE_NORMAL.
		type = intent.getByteExtra(KEY_TYPE, TYPE_NORMAL);
		advType = intent.getStringExtra(KEY_ADV_TYPE);
		adFrom = intent.getStringExtra(KEY_ADA_FROM);

		titleBar = (RelativeLayout) findViewById(R.id.web_titlebar);
		titleView = (TextView) findViewById(R.id.web_title);
		backButton = (ImageView) findViewById(R.id.gen_btn_topleft);
		backButton.setOnClickListener(this);
		if (type == TYPE_NORMAL) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

		webView.removeJavascriptInterface("searchBoxJavaBredge_");
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setDisplayZoomControls(false);
		if (type == TYPE_READONLY) {
			webView.setClickable(false);
			webView.setAddStatesFromChildren(false);
			settings.setDefaultTextEncodingName("utf-8");
		}
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		if (TextUtils.isEmpty(url)) {
			url = "http://www.examcorp.example";
		} else {
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
		}
		// A title passed in is shown at once and the ad click is reported here; without one,
		// PageClient fills the title from the page.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			SensorsAnalytics.trackAdvClick(
					this, advType, title, url, adFrom);
		}
		// This runs after the settings above, so for these pages read-only mode only changes link
		// handling in PageClient; the title bar and click settings stay as set for the original
		// type.
		if (url.contains("detail.tmall.com")) {
			type = TYPE_READONLY;
		}
		webView.loadUrl(url);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();

		// Loading is stopped and the cache, history and form data are cleared before the view is
		// destroyed.
		webView.stopLoading();
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroyDrawingCache();
		webView.destroy();
	}

	@Override
	public final void onBackPressed() {
		// Back moves through the page history first and closes the screen only from the first
		// page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same as startWithTitle with no title, so the page's own title fills the bar.
	 */
	public static final void start(String url, Activity ctx) {
		startWithTitle(url, null, ctx);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public static final void startWithTitle(String url, String title, Activity ctx) {
		Intent intent = new Intent();
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.setClass(ctx, WebViewActivity.class);
		ctx.startActivity(intent);
		ctx.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public static final void startReadOnly(String url, Activity ctx) {
		Intent intent = new Intent();
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TYPE, TYPE_READONLY);
		intent.setClass(ctx, WebViewActivity.class);
		ctx.startActivity(intent);
		ctx.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Unlike the other helpers, this sets no transition animation; the adv type and source fields
	 * enable the page-finished stat.
	 */
	public static final void startWithStats(
			String url, String title,
			String advType, String adFrom,
			Activity ctx) {
		Intent intent = new Intent();
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_ADV_TYPE, advType);
		intent.putExtra(KEY_ADA_FROM, adFrom);
		intent.setClass(ctx, WebViewActivity.class);
		ctx.startActivity(intent);
	}

	private class PageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only when no title was passed: the bar takes the page title, and the ad click is
			// reported on the first page that has both a title and a non-empty advType.
			if (TextUtils.isEmpty(title)) {
				titleView.setText(view.getTitle());
				if (!CommonUtil.isNullOrEmpty(view.getTitle())) {
					if (!CommonUtil.isNullOrEmpty(advType) && !statsReported) {
						statsReported = true;
						SensorsAnalytics.trackAdvClick(
								view.getContext(), advType, view.getTitle(),
								WebViewActivity.this.url,
								adFrom);
					}
				}
			}
		}

		/**
		 * Returning true stops the WebView from loading the url itself, so each branch either
		 * handles the link here or drops it. Apk, rar and zip links are dropped this way.
		 * Read-only mode is the only case that returns false and lets the WebView follow the link.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("examcorp") && url.contains("course")) {
				String subString = url.substring(url.lastIndexOf("/") + 1);
				// A course link whose last segment is a number, such as ".../course/123", loads
				// UrlConfig.courseUrl + "123"; with a non-numeric last segment nothing loads.
				if (CommonUtil.isNumeric(subString)) {
					String lurl = UrlConfig.courseUrl + subString;

					progressBar.setVisibility(View.VISIBLE);
					view.loadUrl(lurl);
				}
			} else if (url.startsWith("tel:")) {
				// 拨打电话
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					// Opens the dialer with the number filled in; without a dialer app the tap is
					// ignored.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 无拨号程序
				}
			} else if (url.endsWith(".apk")
					|| url.endsWith(".rar") || url.endsWith(".zip")) {
				// 下载链接不处理
			} else if (url.startsWith("scheme:") || url.startsWith("scheme:")) {
				// 调用系统程序
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					// Starts any app registered for the link; if none exists, the link is dropped.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 无可处理的程序
				}
				return true;
			} else if (type == TYPE_READONLY) {
				// 只读模式则不处理超链接
				return false;
			} else if (url.startsWith("https://") || url.startsWith("http://")) {
				// Plain http and https links load in this same view, so they join its back
				// history.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(
				WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden at 100 and shown with the current value for anything below that.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
	}

}
