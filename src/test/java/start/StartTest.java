package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.util.AppEnvironment;
import com.ixberix.tiku.cfa.GuideActivity;
import com.ixberix.tiku.cfa.HomeActivity;
import com.ixberix.tiku.cfa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app through the manifest's launcher intent with the local servers up, follows
 * it from screen to screen as the app goes, prints each screen and saves a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	static {
		TestServer.start();
	}

	private static int shots;

	@Test
	public void newUserGoesFromSplashToGuideThenHome() throws Exception {
		UserInfo.getInstance().clearUser(RuntimeEnvironment.getApplication());
		Activity splash = launch();
		// the channel the app reports (assets/umeng)
		assertEquals("official", AppEnvironment.channel);
		Activity guide = follow(splash, 5000);
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.take_a_look).performClick();
		Activity home = follow(guide, 1000);
		assertEquals(HomeActivity.class, home.getClass());

		// the second start shows the ad fetched by the first, with its countdown and skip button
		Activity again = launch();
		settle(3500);
		show(again);
		again.findViewById(R.id.splash_time).performClick();
		assertEquals(GuideActivity.class, follow(again, 100).getClass());
	}

	@Test
	public void signedInUserGoesFromSplashToHome() throws Exception {
		TestServer.login("13800000001", "123456", "start");
		Activity home = follow(launch(), 5000);
		assertEquals(HomeActivity.class, home.getClass());
	}

	/** starts the activity the manifest names for the launcher intent */
	private Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(intent);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		show(activity);
		return activity;
	}

	/** lets the app run until it starts its next screen (at most the given time), then opens that screen */
	private Activity follow(Activity from, long millis) throws Exception {
		Intent next = null;
		for (long t = 0; next == null && t <= millis; t += 100) {
			settle(100);
			next = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup().visible();
		settle(1000);
		show(controller.get());
		return controller.get();
	}

	/** runs the main looper for the given time while the request threads work */
	private static void settle(long millis) throws InterruptedException {
		long step = 100;
		for (long t = 0; t <= millis; t += step) {
			Thread.sleep(step);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
	}

	private void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		String name = activity.getClass().getSimpleName();
		System.out.println("screen: " + name);
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
