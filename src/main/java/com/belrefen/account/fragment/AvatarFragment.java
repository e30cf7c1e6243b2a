/*
 * Replaces the avatar with a photo from the camera or the album. onClick starts the matching
 * picker for a result, and onActivityResult turns what comes back into a Bitmap, shows it,
 * compresses it and starts the upload. onTaskComplete then stores the returned URL. On a
 * successful upload the new URL and one shared timestamp go into UserInfo and UserStore before the
 * page closes.
 */
package com.belrefen.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.UploadAvatarRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.session.UserStore;
import com.belrefen.util.http.RequestContext;
import com.bumptech.glide.Glide;
import com.ixberix.tiku.cfa.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 头像选择: a photo from the camera or the album, uploaded as JPEG.
 */
public class AvatarFragment extends BaseTitleFragment implements RequestContext {

	/**
	 * Request codes for startActivityForResult. onActivityResult does not read them and tells the
	 * two sources apart by the shape of the returned Intent.
	 */
	private static final int PICK_CAMERA = 1;
	private static final int PICK_ALBUM = 2;
	private static final short REQ_UPLOAD = 1;

	private ImageView avatarImage;
	private UploadAvatarRequest uploadRequest;

	@Override
	public void loadData() {
		setTitle(R.string.ac_avatar);
		createBackButton();
		avatarImage = (ImageView) pageRoot.findViewById(R.id.ac_avatar_img);
		Glide.with(this).load(UserInfo.getInstance().getAvatarUrlWithTimestamp())
				.placeholder(R.drawable.ac_default_avatar).error(R.drawable.ac_default_avatar).into(avatarImage);
		pageRoot.findViewById(R.id.ac_avatar_camera).setOnClickListener(this);
		pageRoot.findViewById(R.id.ac_avatar_album).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_avatar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_avatar_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_CAMERA);
			break;
		case R.id.ac_avatar_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_ALBUM);
			break;
		}
	}

	/**
	 * The camera hands back a thumbnail in the "data" extra, the album a content URI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or an empty result leaves the page unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			// Checked first: a result carrying a URI is decoded from the content stream, and
			// otherwise the Bitmap is taken from the extras.
			if (data.getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else if (data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed decode, a missing extra and any exception caught above all end here with the
		// same toast.
		if (bitmap == null) {
			showToast(R.string.ac_err_photo);
			return;
		}
		avatarImage.setImageBitmap(bitmap);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 80 into bytes held in memory, which become the upload
		// body.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		showLoading();
		uploadRequest = new UploadAvatarRequest(this, REQ_UPLOAD, out.toByteArray());
		uploadRequest.start();
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		showToast(uploadRequest.getRet());
		// Besides status 100, the request must have returned a URL. Otherwise only the server
		// message shows and the page stays open.
		if (uploadRequest.getStatus() == 100 && uploadRequest.avatarUrl != null) {
			// One timestamp is written into both UserInfo and UserStore so the two hold the same
			// value.
			long time = System.currentTimeMillis();
			UserInfo user = UserInfo.getInstance();
			user.setAvatar(uploadRequest.avatarUrl);
			user.setAvatarUpdateTime(time);
			user.saveUser(activity);
			UserStore.saveAvatarModifyTime(activity, time);
			finishActivity();
		}
	}

	@Override
	public void release() {
		CommonUtil.release(uploadRequest);
	}
}
