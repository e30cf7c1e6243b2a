/*
 * Entry point for external URIs. It has no screen of its own: it reads the first path segment of
 * the intent data and, for "tiku", passes the URI to handleDeepLink, which may launch
 * TikuActivity. The "zhibo" and "index" segments currently do nothing.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrefen.a.model.UserInfo;
import com.belrefen.tiku.adapter.ExamState;

import java.util.List;

/**
 * 用于外部唤醒，并自动跳转到程序不同页面
 */
public class DispatchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			List<String> paths = uri.getPathSegments();
			if (paths != null && paths.size() > 0) {
				String main = paths.get(0);

				if ("tiku".equals(main)) {
					handleDeepLink(uri);
				} else if ("zhibo".equals(main)) {
				} else if ("index".equals(main)) {
				}
			}
		}
		// finish runs on every path, including a missing URI, an empty path or an unknown segment.
		finish();
	}

	private void handleDeepLink(Uri uri) {
		int key = -1;
		try {
			// A missing or non-numeric key makes parseInt throw, and the catch returns without
			// opening anything. For example, "?key=abc" launches no page.
			key = Integer.parseInt(uri.getQueryParameter("key"));
		} catch (Exception ignored) {
			return;
		}

		// Keys 4 and 3 store the same value into the main exam state's examType.
		if (key == 4) {
			ExamState.getMain().examType = 4;
			TikuActivity.launch(this, (short) key);
		} else if (key == 3) {
			ExamState.getMain().examType = 3;
			TikuActivity.launch(this, (short) key);
		} else if (key == 5) {
			// Key 5 opens its page without changing examType.
			TikuActivity.launch(this, (short) key);
		} else if (key == 152) {
			// Key 152 opens only for a logged-in user. Any other key not listed opens nothing.
			if (UserInfo.getInstance().isLoggedIn()) {
				TikuActivity.launch(this, (short) key);
			}
		}
	}
}
