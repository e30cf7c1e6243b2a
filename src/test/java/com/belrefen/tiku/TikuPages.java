package com.belrefen.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.ItemPreloadThread;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.util.http.RequestThread;
import com.ixberix.tiku.cfa.TikuActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import localserver.State;
import localserver.TestServer;

/** Opens and drives question-bank pages in the question-bank tests as the app's own callers do. */
public final class TikuPages {

	private TikuPages() {
	}

	/**
	 * Signs in a new student (phone from the given prefix) on the seed's project and subject, with
	 * no exam state left from an earlier test.
	 */
	public static State.User signIn(String phonePrefix) {
		State.User user = TestServer.login(phonePrefix + (int) (Math.random() * 9000 + 1000), "secret1", "考生");
		UserInfo.getInstance().setProjectId("4");
		UserInfo.getInstance().setSubjectId("26");
		ExamState.getMain().clearInstances();
		return user;
	}

	/** Opens a page as the app's callers do: TikuActivity.launch(activity, key). */
	public static ActivityController<TikuActivity> openPage(int key) throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		TikuActivity.launch(caller, (short) key);
		return nextPage(caller, TikuActivity.class, key);
	}

	/** The activity (of the given class, with the given key) the given one started last. */
	public static <A extends Activity> ActivityController<A> nextPage(Activity from, Class<A> type, int key)
			throws Exception {
		ActivityController<A> c = Robolectric.buildActivity(type, started(from, type, key)).setup();
		settle();
		return c;
	}

	/** The intent of the activity the given one started last, checked for its class and key. */
	public static Intent started(Activity from, Class<?> type, int key) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no page started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		assertEquals(key, i.getShortExtra("KEY", (short) 0));
		return i;
	}

	/**
	 * Runs the main looper until, over ten looks in a row, nothing is due on it and no request or
	 * preload thread is alive (an answer a request has just queued may start the next request).
	 */
	public static void settle() throws Exception {
		for (int n = 0, calm = 0; n < 2000 && calm < 10; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(2);
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= (t instanceof RequestThread || t instanceof ItemPreloadThread) && t.isAlive();
			calm = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : calm + 1;
		}
	}

	public static <T extends View> T view(Activity a, int id) {
		T v = a.findViewById(id);
		assertNotNull(v);
		return v;
	}

	/** Picks an answer on a question page as the template's JS does (android.onOptionSelected). */
	public static void answer(CustomViewPager pager, int page, String answer) throws Exception {
		pager.setCurrentItem(page, false);
		settle();
		Field pos = Class.forName("com.belrefen.tiku.view.DoQuestionItemView").getDeclaredField("position");
		pos.setAccessible(true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View item = pager.getChildAt(i);
			if (pos.getInt(item) != page)
				continue;
			WebView stem = item.findViewById(R.id.tk_question_stem_webview);
			Object bridge = shadowOf(stem).getJavascriptInterface("android");
			Method m = bridge.getClass().getMethod("onOptionSelected", String.class);
			m.setAccessible(true);
			m.invoke(bridge, answer);
			settle();
			return;
		}
		throw new AssertionError("page " + page + " not shown");
	}
}
