/*
 * Shows one image full screen in a zoomable view. launch passes the URL under the imageUrl extra,
 * onCreate reads it back and has Glide load it fitted to the center, and the top-left button
 * closes the screen.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.belrefen.common.base.BaseActivity;
import com.belrefen.util.ui.zoom.PhotoView;

public class ZoomImageActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_fm_image);
		this.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		PhotoView imageView = (PhotoView)findViewById(R.id.zoom_img);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		String imageUrl = getIntent().getStringExtra("imageUrl");
		Glide.with(this).load(imageUrl).into(imageView);
	}
	
	public static final void launch(Activity activity , String url){
		Intent intent = new Intent(activity , ZoomImageActivity.class);
		intent.putExtra("imageUrl", url);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finish();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity drops its exit animation; a pause for any other reason keeps
		// the default transitions.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}
}
