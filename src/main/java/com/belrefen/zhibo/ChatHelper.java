/*
 * Supports the live chat screen. It loads and caches scaled face images from assets, turns inline
 * face tags in typed text into positioned sprites, builds outgoing messages and sends them through
 * a LiveController. It also uploads a picked or captured photo: pickImage or a camera request
 * starts it, and handleImageResult, given the same request code, encodes the bitmap as Base64 JPEG
 * and posts it off the main thread. On success, the returned picture path is sent as a chat
 * message with the upload tag, which ChatMessageAdapter shows as an image.
 */
package com.belrefen.zhibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.belrefen.common.util.AppConfig;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.HttpUtils;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.ChatMessage;
import com.belrefen.zhibo.bbb.player.face.FaceSprite;
import com.belrefen.zhibo.bbb.util.ImageUtils;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.ZoomImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {

	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_PICK = 2;

	/** host of the picture upload and of the uploaded pictures (under live/ of the local server when one is set) */
	private static final String UPLOAD_HOST = AppConfig.localHost() != null
			? AppConfig.localHost().substring("http://".length()) + "live" : "live.example";

	public static final String UPLOAD_PIC_URL = "http://" + UPLOAD_HOST + "/Live/getLiveUploadPic";

	/**
	 * Cache slot for the flower image. FACE_PLACEHOLDER (71) is the slot that any out-of-range
	 * index is mapped to.
	 */
	public static final int FACE_FLOWER_INDEX = 70;
	public static final int FACE_PLACEHOLDER = 0x47;

	/**
	 * Created on first use, with one scaled bitmap per index from 0 to FACE_COUNT - 1 (72 slots);
	 * shared by all callers and never cleared.
	 */
	private static Bitmap[] faceCache;

	private LiveItem course;
	private static final int FACE_COUNT = 0x48;
	private static final String DEFAULT_FACE_ASSET = "face/png/emo_4.png";

	private static ChatHelper instance;
	private ChatHelper() {
	}

	public static final ChatHelper getInstance() {
		if (instance == null) {
			instance = new ChatHelper();
		}
		return instance;
	}

	public LiveItem getCourse() {
		return course;
	}

	public void setCourse(LiveItem item) {
		this.course = item;
	}

	// 上传所用的key md5(key+id);
	private static final String MD5_KEY_TAIL = "YOUR_UPLOAD_KEY_SALT";

	/**
	 * Returns the cached face for index, loading it on first use and scaling it by density / 3; on
	 * a density 2.0 screen a 96-pixel asset becomes 64 pixels. If loading or scaling throws, the
	 * slot stays empty and null is returned, so the next call tries again.
	 */
	public static final Bitmap getFaceBitmap(int index, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float scale = density / 3;

		Bitmap unscaled = null;
		if (index < 0 || index >= FACE_COUNT)
			index = FACE_PLACEHOLDER;
		if (faceCache == null)
			faceCache = new Bitmap[FACE_COUNT];
		if (faceCache[index] == null) {
			try {
				String assetPath;
				switch (index) {
				case FACE_FLOWER_INDEX:
					assetPath = "face/cmd_flower.png";
					break;
				case FACE_PLACEHOLDER:
					// 无资源路径，加载时回退到默认表情
					assetPath = null;
					break;
				default:
					assetPath = "face/png/emo_" + index + ".png";
					break;
				}
				unscaled = loadAssetBitmap(assetPath, context);

				faceCache[index] = Bitmap.createScaledBitmap(unscaled,
						(int) (unscaled.getWidth() * scale),
						(int) (unscaled.getHeight() * scale), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return faceCache[index];
	}

	public static final void openImagePreview(View v, Activity activity) {
		Intent intent = new Intent(activity, ZoomImageActivity.class);
		intent.putExtra("imageUrl", (String) v.getTag());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);

		intent.putExtra("width", v.getWidth());
		intent.putExtra("height", v.getHeight());

		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Strips each #[face/png/emo_N.png]# tag (N of one to three digits) and records a FaceSprite
	 * named N, then sends the stripped text with the sprites and clears input. Empty text sends
	 * nothing.
	 */
	public static void sendTextWithFaces(String sText, EditText input,
			LiveController controller, ChatMessage msg) {
		if (sText.length() > 0) {
			Pattern p = Pattern.compile("(\\#\\[face/png/emo_)\\d{1,3}(.png\\]\\#)");
			Matcher m = p.matcher(sText);
			List<FaceSprite> faceSprites = new ArrayList<>();
			// Total length of the tags matched so far; the matcher keeps scanning the original
			// string while sText is shortened.
			int offset = 0;
			while (m.find()) {
				String key = m.group();
				offset += key.length();

				// Offset of this tag in the tag-free text, stored plus two. For
				// "ab#[face/png/emo_5.png]#c" the 22-character tag ends at 24, so position is 2
				// and index 4; ChatMessageAdapter subtracts the 2 again.
				int position = m.end() - offset;
				int index = position + 2;

				String name = key.replace("#[face/png/emo_", "").replace(".png]#", "");

				FaceSprite sprite = new FaceSprite();
				sprite.setName(name);
				sprite.setPosition(index);
				faceSprites.add(sprite);

				sText = sText.replace(m.group(), "");
			}
			msg.message = sText;
			msg.faceSprites = faceSprites;
			sendMessage(controller, msg, input);
		}
	}

	/**
	 * Uses an id from createId(8) and the current time in milliseconds as text. chatType must not
	 * be null, and any value other than the question or private type becomes public.
	 */
	public static final ChatMessage createMessage(LiveController controller,
			String fromUsername, String fromUserId, String chatType) {
		ChatMessage msg;

		String r = controller.config.createId(8);
		msg =
			  new ChatMessage("", fromUserId, "msgType", fromUsername, r,
									new Date().getTime() + "");

		if (chatType.equals(ChatMessage.CHAT_TYPES[ChatMessage.CHAT_TYPE_QUESTION])) {
			msg.chatType = ChatMessage.CHAT_TYPES[ChatMessage.CHAT_TYPE_QUESTION];
		}else if (chatType.equals(ChatMessage.CHAT_TYPES[ChatMessage.CHAT_TYPE_PRIVATE])) {
			msg.chatType = ChatMessage.CHAT_TYPES[ChatMessage.CHAT_TYPE_PRIVATE];
		}else {
			msg.chatType = ChatMessage.CHAT_TYPES[ChatMessage.CHAT_TYPE_PUBLIC];
		}
		return msg;
	}

	/**
	 * If opening or decoding throws, the default face asset is loaded in its place; the stream is
	 * closed in every case.
	 */
	private static final Bitmap loadAssetBitmap(String assetPath, Context context)
			throws IOException {
		Bitmap b = null;
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open(assetPath);
			b =
				  BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			b =
				  loadAssetBitmap(DEFAULT_FACE_ASSET, context);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	public static final void pickImage(Activity activity) {
		Intent i = null;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
		}
		activity.startActivityForResult(i, TYPE_PICK);
	}

	/**
	 * For a pick, the path comes from the DATA column of the first row the chosen URI returns; for
	 * the camera, chatPic's path is used. A result that is not OK, a missing URI or a null cursor
	 * ends without upload. The form carries the sender's name and id, liveId and the key
	 * md5(MD5_KEY_TAIL + liveId).
	 */
	@SuppressWarnings("deprecation")
	public static final void handleImageResult(int requestCode, int resultCode,
			Intent data, Uri photoUri, File chatPic, String liveId, ChatMessage msg,
			LiveController controller, Activity activity) {
		String selectedImagePath = null;
		// 完成图片操作，执行下面方法
		if (requestCode == ChatHelper.TYPE_CAMERA		|| requestCode == ChatHelper.TYPE_PICK) {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == ChatHelper.TYPE_PICK) {
					if (data == null || data.getData() == null) {
						return;
					}

					// 图片的路径
					Uri selectedImageUri = Uri.parse(data.getData().toString());
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = activity.managedQuery(selectedImageUri,
							filePathColumn, null, null, null);

					if (cursor == null) {
						return;
					}
					int columnIndex = cursor
							  .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					selectedImagePath = cursor.getString(columnIndex);
				} else if (requestCode == ChatHelper.TYPE_CAMERA) {
					selectedImagePath = chatPic.toString();
				}
			}

			if (selectedImagePath != null) {
				Bitmap photo =
					  ImageUtils.loadBitmap(selectedImagePath);
				File imageFile =
					  new File(selectedImagePath);
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(imageFile);
					inputStream.read(new byte[inputStream.available()]);
					inputStream.close();
				} catch (IOException e) {

					e.printStackTrace();

				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", msg.fromUsername);
				params.put("id", liveId);
				params.put("uid", msg.fromUserId);
				params.put("image", encodeBitmap(photo));
				params.put("key", CommonUtil.md5(MD5_KEY_TAIL + liveId));
				uploadImage(params, msg, controller);
			}
		}
	}

	/**
	 * Compresses to JPEG at quality 90 and encodes with Base64.DEFAULT, which breaks lines every
	 * 76 characters; a null bitmap or any failure gives an empty string.
	 */
	public static String encodeBitmap(Bitmap bm) {
		ByteArrayOutputStream baos = null;
		String base64 = "";

		try {
			if (bm != null) {
				baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				baos.flush();
				baos.close();
				base64 =
					  Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return base64;
	}

	/**
	 * Posts on a background thread and reads the reply on the main thread. Only JSON with ret 0 is
	 * acted on: picurl is appended to the upload tag and UPLOAD_HOST and sent as the message. A
	 * null reply, another ret or bad JSON sends nothing.
	 */
	private static void uploadImage(final Map<String, String> params,
			final ChatMessage msg, final LiveController controller) {

		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... args) {
				Map<String, String> p = params;
				if (p == null) {
					p = new HashMap<String, String>();
					p.put("act", "accessServicePhone");
				}
				String result =
							  HttpUtils
									.postFormString(UPLOAD_PIC_URL, p);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						int ret = obj.getInt("ret");
						switch (ret) {
						case 0:
							String picUrl =
								  "[belrefen_upload]" + UPLOAD_HOST
										+ obj.getString("picurl");
							msg.message = picUrl;
							sendMessage(controller, msg, null);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute((Void) null);
	}

	/**
	 * 发送消息至主播
	 */
	private static final void sendMessage(LiveController controller,
			ChatMessage msg, EditText editor) {
		// The editor is cleared only when one is given, so a finished upload leaves typed text
		// alone.
		controller.sendParams(msg.toMap());
		if (editor != null)
			editor.setText("");
	}
}
