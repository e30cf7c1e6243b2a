/*
 * Runs a live class room screen. onCreate wires the views, takes the course from ChatHelper and
 * starts a LiveController by requesting the live URL. The controller reports progress as short
 * codes through onUIEvent, and handleUIEvent dispatches them: it updates the status line,
 * refreshes the chat list from a copy of the session messages, redraws the slide or attaches audio
 * output. The send, face and picture controls feed the text input or ChatHelper. releaseResources
 * disposes the controller and nulls it, and later events are then ignored.
 */
package com.belrefen.zhibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.belrefen.common.base.BaseActivity;
import com.belrefen.media.audio.AudioTrackOutput;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.adapter.ChatMessageAdapter;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.ChatMessage;
import com.belrefen.zhibo.model.LiveItem;
import com.belrefen.zhibo.model.LiveSession;
import com.belrefen.zhibo.model.PptDocument;
import com.belrefen.zhibo.model.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动直播间：聊天（表情、图片）、课件及白板与光标、老师语音。直播课程由 ChatHelper.setCourse 给出。
 * The controller's UI events come from its worker threads and are handled on the main thread.
 */
public class ZhiboRoomActivity extends BaseActivity implements UIEventListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** emoticons emo_0 .. emo_69 */
	private static final int FACE_NUMBER = ChatHelper.FACE_FLOWER_INDEX;

	private LiveController controller;
	private LiveItem course;

	private TextView statusText;
	private ImageView slideImage;
	private ChatMessageAdapter chatAdapter;
	private GridView faceGrid;
	private EditText input;

	public static void start(Activity from) {
		from.startActivity(new Intent(from, ZhiboRoomActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zb_room);
		findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.zb_room_status);
		slideImage = (ImageView) findViewById(R.id.zb_room_slide);
		input = (EditText) findViewById(R.id.zb_room_input);
		findViewById(R.id.zb_room_send).setOnClickListener(this);
		findViewById(R.id.zb_room_face).setOnClickListener(this);
		findViewById(R.id.zb_room_picture).setOnClickListener(this);

		chatAdapter = new ChatMessageAdapter(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatHelper.openImagePreview(v, ZhiboRoomActivity.this);
			}
		});
		((ListView) findViewById(R.id.zb_room_chat_list)).setAdapter(chatAdapter);

		faceGrid = (GridView) findViewById(R.id.zb_room_face_grid);
		faceGrid.setAdapter(new FaceAdapter());
		faceGrid.setOnItemClickListener(this);

		course = ChatHelper.getInstance().getCourse();
		((TextView) findViewById(R.id.zb_room_title)).setText(course.title);
		controller = new LiveController(course);
		controller.config.cacheDir = getCacheDir().getAbsolutePath();
		// The cache directory and the listener are set before requestLiveUrl so that the first
		// event the controller reports already reaches this activity.
		controller.uiListener = this;
		statusText.setText(R.string.zb_room_loading);
		controller.requestLiveUrl();
	}

	@Override
	public void onUIEvent(final short code, Object... args) {
		// The views may only be touched on the main thread, so the work is posted there; only the
		// code is passed on and the args are dropped.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleUIEvent(code);
			}
		});
	}

	private void handleUIEvent(short code) {
		// Events still queued when releaseResources has nulled the controller end here and are
		// ignored.
		if (controller == null) {
			return;
		}
		switch (code) {
		case LiveController.UI_LOAD_ZHIBO:
			// A finished live URL load is chained into the meeting info request from here.
			controller.requestMeetingInfo();
			break;
		case LiveController.UI_LOAD_FAILED:
			statusText.setText(R.string.zb_room_failed);
			break;
		case LiveController.UI_CONNECT_BEGIN:
			statusText.setText(R.string.zb_room_connecting);
			break;
		case LiveController.UI_LOAD_DISCONNECT:
			statusText.setText(R.string.zb_room_disconnected);
			break;
		case LiveController.UI_CONNECT_OK:
			statusText.setText(R.string.zb_room_joined);
			break;
		case LiveController.UI_CHAT_FLAG:
		case LiveController.UI_ADD_CHAT:
		case LiveController.UI_ALL_CHAT:
			// a copy, as the session thread keeps adding to the list
			chatAdapter.setItems(new ArrayList<ChatMessage>(controller.config.getMessages()));
			break;
		case LiveController.UI_SLIDE_READY:
		case LiveController.UI_WHITEBOARD_STATUS:
		case LiveController.UI_DOCUMENT_OFFSET:
			drawSlide();
			break;
		case LiveController.UI_AUDIO_READY:
			// A new audio output is attached each time this code arrives.
			controller.attachAudio(new AudioTrackOutput(this));
			break;
		default:
			break;
		}
	}

	/**
	 * The slide picture with the whiteboard shapes over it and the teacher's cursor as a dot.
	 */
	private void drawSlide() {
		PptDocument doc = controller.config.pptDocument;
		// Nothing is drawn while there is no slide file or the slide is marked as changing; a
		// later slide, whiteboard or offset event redraws.
		if (doc == null || doc.pptPath == null || doc.slideChanged) {
			return;
		}
		Bitmap slide = BitmapFactory.decodeFile(doc.pptPath);
		if (slide == null) {
			return;
		}
		// A decoded bitmap is immutable, so a mutable ARGB_8888 copy is made for the canvas to
		// draw the shapes and the cursor on.
		Bitmap board = slide.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(board);
		Rect rect = new Rect(0, 0, board.getWidth(), board.getHeight());
		// Drawing loops over a copy, so a change to the document's list during drawing does not
		// affect the loop; a null list draws no shapes.
		List<Shape> shapes = doc.getShapes() == null ? new ArrayList<Shape>() : new ArrayList<Shape>(doc.getShapes());
		for (Shape shape : shapes) {
			shape.draw(canvas, rect);
		}
		Paint cursor = new Paint();
		cursor.setColor(Color.RED);
		// The offsets are percentages of the slide size: offsetX 25 on an 800-pixel-wide slide
		// puts the 6-pixel dot at x 200.
		canvas.drawCircle(doc.offsetX * rect.width() / 100, doc.offsetY * rect.height() / 100, 6, cursor);
		slideImage.setImageBitmap(board);
		// The view's tag holds the number of shapes drawn onto it.
		slideImage.setTag(shapes.size());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finish();
		} else if (id == R.id.zb_room_send) {
			// Sending waits until the session params are loaded, because the message takes the
			// sender's name and id from them.
			if (controller.config.paramsLoaded) {
				ChatHelper.sendTextWithFaces(input.getText().toString(), input, controller, newMessage());
			}
		} else if (id == R.id.zb_room_face) {
			faceGrid.setVisibility(faceGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.zb_room_picture) {
			ChatHelper.pickImage(this);
		}
	}

	private ChatMessage newMessage() {
		// Builds a public chat message with the sender's full name and internal user id from the
		// session params; every caller checks paramsLoaded first.
		LiveSession config = controller.config;
		return ChatHelper.createMessage(controller, config.getParam(LiveSession.PARAM_FULLNAME),
				config.getParam(LiveSession.PARAM_INTERNAL_USER_ID), ChatMessage.CHAT_TYPES[ChatMessage.CHAT_TYPE_PUBLIC]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Grid cell pos shows emoticon emo_pos, so tapping cell 12 appends #[face/png/emo_12.png]#
		// to the input and closes the panel.
		input.append("#[face/png/emo_" + pos + ".png]#");
		faceGrid.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked picture is handled only while the controller exists and the params are loaded;
		// the live id is passed as a string.
		if (controller != null && controller.config.paramsLoaded) {
			ChatHelper.handleImageResult(requestCode, resultCode, data, null, null, "" + course.liveId, newMessage(),
					controller, this);
		}
	}

	@Override
	protected void releaseResources() {
		if (controller != null) {
			// Nulling after dispose makes handleUIEvent ignore events that arrive later.
			controller.dispose();
			controller = null;
		}
	}

	/** the emoticons of the face panel */
	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One grid cell per emoticon, the item and id being the position itself.
			return FACE_NUMBER;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, but its picture is set again for the new position on
			// every call.
			ImageView view = convertView == null ? new ImageView(ZhiboRoomActivity.this) : (ImageView) convertView;
			view.setImageBitmap(ChatHelper.getFaceBitmap(position, ZhiboRoomActivity.this));
			return view;
		}
	}
}
