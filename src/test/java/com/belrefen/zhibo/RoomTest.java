/*
 * Drives a course from its detail screen into the live room and checks, against the local live
 * server, each thing the room does: joining, showing the slide, drawing pushed shapes and the
 * cursor, sending and receiving chat with an emoticon, playing decoded voice, and uploading and
 * enlarging a gallery picture. The steps share one room activity and one server room keyed
 * "live-3", so each waits for the previous step's effect before going on. CountingAudioTrack
 * replaces AudioTrack.write through a Robolectric shadow, and Gallery answers the picture picker
 * with one file.
 */
package com.belrefen.zhibo;

import static com.belrefen.zhibo.LiveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioTrack;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.util.http.HttpUtils;
import com.belrefen.zhibo.model.ChatMessage;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.ZhiboActivity;
import com.ixberix.tiku.cfa.ZoomImageActivity;
import com.smaxe.uv.client.NetConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import liveserver.LiveServer;
import localserver.LiveActs;
import localserver.State;
import localserver.TestServer;

/**
 * The live room as the detail page (ZhiboActivity 3) opens it: the meeting flow (LiveUrlTask, ConfigXmlTask,
 * ServerConfigLoader, MeetingInfoTask, MeetingSession, VoiceConferenceSession) against the
 * live-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoomTest.CountingAudioTrack.class)
public class RoomTest {
	static {
		// Runs in the static initializer so tiku.host points at the local server before app
		// classes that read the host are loaded.
		TestServer.start();
	}

	/** Counts the PCM samples the room plays and their loudest one. */
	@Implements(AudioTrack.class)
	public static class CountingAudioTrack extends ShadowAudioTrack {
		/**
		 * Static and never reset here, so they sum over every AudioTrack written in this JVM; each
		 * short is widened to int before Math.abs, so -32768 counts as 32768 instead of
		 * overflowing.
		 */
		static final AtomicInteger samples = new AtomicInteger(), peak = new AtomicInteger();

		/**
		 * Reports all size samples as written, so the player never sees a short write.
		 */
		@Implementation
		protected int write(short[] data, int offset, int size) {
			samples.addAndGet(size);
			for (int i = 0; i < size; i++)
				peak.accumulateAndGet(Math.abs(data[offset + i]), Math::max);
			return size;
		}
	}

	/** The picture gallery: one picture file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets the path before
		 * registering it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, projection and selection: any query yields one row whose DATA
			// column is path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void roomConnectsChatsShowsSlidesAndPlaysVoice() throws Exception {
		State.User u = TestServer.login("13900000201", "pw", "小明");
		LiveItem course = new LiveItem();
		// liveId 3 matches the id passed to launch below and the server room "live-3" used
		// throughout.
		course.liveId = 3;
		LiveManager.getInstance().currentLive = course;
		Activity from = Robolectric.setupActivity(Activity.class);
		// launch only records a started intent on from; the detail activity is built from that
		// intent on the next line.
		ZhiboActivity.launch(from, (short) 3);
		final Activity detail = Robolectric.buildActivity(ZhiboActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.zb_title_text);
		// The title shows the course name only after the detail has loaded, so this wait gates the
		// click on the bottom bar.
		waitFor("detail", () -> "经济学直播答疑".equals(title.getText().toString()));
		detail.findViewById(R.id.zb_bottom_layout).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		// The controller is kept so the room can be taken through pause, stop and destroy at the
		// end.
		org.robolectric.android.controller.ActivityController<ZhiboRoomActivity> controller = Robolectric
				.buildActivity(ZhiboRoomActivity.class, started).setup();
		final ZhiboRoomActivity room = controller.get();
		final TextView status = (TextView) room.findViewById(R.id.zb_room_status);
		waitFor("joined", () -> "已进入直播间".equals(status.getText().toString()));

		// the slide the teacher shows, then a shape and the cursor pushed by the server
		final ImageView slide = (ImageView) room.findViewById(R.id.zb_room_slide);
		waitFor("slide", () -> slide.getDrawable() != null);
		// start returns the server already running, so this is the live server the room is talking
		// to.
		LiveServer live = LiveActs.live(TestServer.start());
		// After the room come the kind, colour, line width and corner points; the test reads the
		// slide's tag as the count of shapes drawn, 1 after this one.
		live.draw("live-3", "rectangle", 0xff0000, 4, 10, 10, 60, 50);
		live.moveCursor("live-3", 40, 30);
		waitFor("shape drawn", () -> Integer.valueOf(1).equals(slide.getTag()));
		// liveDoc reads the room's document by reflection; the cursor's x of 40 arrives as 40f.
		waitFor("cursor", () -> liveDoc(room).offsetX == 40f);
		// a rectangle event with one corner only is skipped; the next shape still draws
		live.draw("live-3", "rectangle", 0x00ff00, 4, 70, 70);
		live.draw("live-3", "pencil", 0x0000ff, 2, 20, 20, 30, 40);
		waitFor("next shape drawn", () -> Integer.valueOf(2).equals(slide.getTag()));

		// chat from the app, with an emoticon
		EditText input = (EditText) room.findViewById(R.id.zb_room_input);
		room.findViewById(R.id.zb_room_face).performClick();
		shadowOf((android.widget.GridView) room.findViewById(R.id.zb_room_face_grid)).performItemClick(3);
		// The text goes in at position 0, ahead of the emoticon picked from grid item 3, and the
		// server's copy must hold both the text and the emoticon's sprite tag.
		input.getText().insert(0, "老师好");
		room.findViewById(R.id.zb_room_send).performClick();
		final ListView chat = (ListView) room.findViewById(R.id.zb_room_chat_list);
		waitFor("own message", () -> chat.getAdapter().getCount() == 1);
		// Sending clears the input box.
		assertEquals("", input.getText().toString());
		// The first entry of the server room's chat log is what left the app.
		String sent = live.room("live-3").chat.get(0).getString("message");
		assertTrue(sent, sent.contains("老师好") && sent.contains("<sprite src=\"emotion_3\" index=\"5\"/>"));
		assertEquals("小明", ((ChatMessage) chat.getAdapter().getItem(0)).fromUsername);

		// another client of the room says something
		otherClientSays(live, "同学B", "大家好");
		waitFor("other message", () -> chat.getAdapter().getCount() == 2);
		// A null convertView makes the adapter inflate a fresh row for the second message.
		View row = chat.getAdapter().getView(1, null, chat);
		assertEquals("大家好", ((TextView) row.findViewById(R.id.tv_chat_content)).getText().toString().trim());

		// the teacher's voice: Speex frames decoded into the audio output
		waitFor("voice", () -> CountingAudioTrack.samples.get() >= 1600);
		assertTrue("tone heard: " + CountingAudioTrack.peak.get(), CountingAudioTrack.peak.get() > 1000);

		// a picture from the gallery is uploaded and shown in the chat; tapping it enlarges it
		File pic = new File(room.getCacheDir(), "pic.png");
		// A 32 by 32 PNG in the room's cache dir; its absolute path is what Gallery reports.
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(State.placeholderPng("pic", 32, 32));
		}
		Gallery.path = pic.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "zb.gallery");
		room.findViewById(R.id.zb_room_picture).performClick();
		Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
		// Answers the room's pick-for-result with RESULT_OK and a URI of that provider, as a
		// gallery would.
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://zb.gallery/1")));
		waitFor("picture message", () -> chat.getAdapter().getCount() == 3);
		String picMessage = live.room("live-3").chat.get(2).getString("message");
		String picUrl = "http://" + picMessage.substring(picMessage.indexOf("]") + 1, picMessage.indexOf("</text>"));
		assertTrue(picUrl, picUrl.startsWith(TestServer.start().url() + "live/upload/"));
		// Fetching the address shows the upload is served back.
		assertTrue(HttpUtils.getBytes(picUrl, null).length > 0);
		View picRow = chat.getAdapter().getView(2, null, chat);
		ImageView picView = (ImageView) picRow.findViewById(R.id.img_pic);
		assertEquals(android.view.View.VISIBLE, picView.getVisibility());
		picView.performClick();
		Intent zoom = shadowOf(room).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		// Tapping the picture must open the zoom screen with the same address in the imageUrl
		// extra.
		assertEquals(picUrl, zoom.getStringExtra("imageUrl"));
		controller.pause().stop().destroy();
	}

	/**
	 * Reads the private field named controller by reflection, so renaming it breaks this test at
	 * run time, not at compile time.
	 */
	private static com.belrefen.zhibo.model.PptDocument liveDoc(ZhiboRoomActivity room) throws Exception {
		java.lang.reflect.Field f = ZhiboRoomActivity.class.getDeclaredField("controller");
		f.setAccessible(true);
		return ((com.belrefen.zhibo.bbb.connection.LiveController) f.get(room)).config.pptDocument;
	}

	/** A second user joins like the app (join URL, meeting info) and sends a public message. */
	private static void otherClientSays(LiveServer live, String name, String text) throws Exception {
		// Cookies set while admitting are kept in this list and sent with api/enter, whose
		// response carries the user's internal id and auth token.
		ArrayList<Cookie> cookies = new ArrayList<>();
		HttpUtils.getString(live.admit("live-3", "经济学直播答疑", "99", name), cookies);
		JSONObject p = new JSONObject(HttpUtils.getString(live.httpUrl() + "api/enter", cookies)).getJSONObject("response");
		NetConnection other = new NetConnection();
		// Joins the room through the live server's RTMP port and the room's path, as the app does.
		other.connect("rtmp://127.0.0.1:" + live.rtmpPort() + "/bigbluebutton/live-3");
		// connect works in the background, so this waits for the Success status before calling.
		waitFor("other connected", other::connected);
		Map<String, Object> token = new LinkedHashMap<>();
		token.put("userId", p.getString("internalUserID"));
		token.put("authToken", p.getString("authToken"));
		// A null responder gets no call id, so no result comes back to this client.
		other.call("validateToken", null, token);
		Map<String, Object> msg = new LinkedHashMap<>();
		// Wraps the text in the same rtf, text and sprites markup the room's messages use, with no
		// sprites.
		msg.put("message", "<rtf>\n<text>" + text + "</text>\n<sprites/>\n</rtf>");
		msg.put("fromUserID", p.getString("internalUserID"));
		msg.put("chatType", "PUBLIC_CHAT");
		msg.put("fromUsername", name);
		msg.put("fromUserRole", "VIEWER");
		msg.put("fromTime", "" + System.currentTimeMillis());
		other.call("chat.sendPublicMessage", null, msg);
	}
}
