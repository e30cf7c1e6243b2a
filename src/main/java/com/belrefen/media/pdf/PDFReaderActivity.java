package com.belrefen.media.pdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * 讲义PDF阅读：用系统自带的PdfRenderer把每一页画成图片，竖向排列显示
 */
public class PDFReaderActivity extends Activity {

	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_TITLE = "title";

	private PdfRenderer renderer;

	/**
	 * 打开本地PDF文件
	 *
	 * @param path  文件绝对路径
	 * @param title 标题
	 */
	public static void open(Activity activity, String path, String title) {
		Intent intent = new Intent(activity, PDFReaderActivity.class);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_TITLE, title);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(pages);
		setContentView(scrollView);
		try {
			File file = new File(getIntent().getStringExtra(EXTRA_PATH));
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			try {
				renderer = new PdfRenderer(fd);
			} catch (IOException | RuntimeException e) {
				fd.close();
				throw e;
			}
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
						Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();
				ImageView image = new ImageView(this);
				image.setImageBitmap(bitmap);
				image.setAdjustViewBounds(true);
				pages.addView(image);
			}
		} catch (IOException | RuntimeException e) {
			// 文件不存在或不是PDF
			TextView error = new TextView(this);
			error.setText(String.valueOf(e.getMessage()));
			pages.addView(error);
		}
	}

	@Override
	protected void onDestroy() {
		if (renderer != null) {
			renderer.close();
		}
		super.onDestroy();
	}
}
