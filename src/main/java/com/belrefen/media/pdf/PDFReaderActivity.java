/*
 * Shows a local PDF as a vertical list of page images. Each page is drawn by the platform
 * PdfRenderer only when the list asks for its row. The renderer is opened once in onCreate, shared
 * by the adapter and closed in onDestroy. If the file cannot be opened or parsed, a text view with
 * the exception's message takes the list's place.
 */
package com.belrefen.media.pdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * 讲义PDF阅读：用系统自带的PdfRenderer把每一页画成图片，竖向排列显示；只画滚到眼前的页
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
		ListView pages = new ListView(this);
		setContentView(pages);
		try {
			File file = new File(getIntent().getStringExtra(EXTRA_PATH));
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			try {
				renderer = new PdfRenderer(fd);
			} catch (IOException | RuntimeException e) {
				// If the renderer cannot be created, the descriptor is closed here before the
				// exception goes on to the outer handler.
				fd.close();
				throw e;
			}
			// Each page is scaled to the screen width and keeps its aspect ratio. A 612 x 792 page
			// on a 1080-pixel screen gets 1080 * 792 / 612 = 1397 pixels of height, because
			// integer division drops the fraction.
			final int width = getResources().getDisplayMetrics().widthPixels;
			pages.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return renderer.getPageCount();
				}

				@Override
				public Object getItem(int i) {
					return i;
				}

				@Override
				public long getItemId(int i) {
					return i;
				}

				@Override
				public View getView(int i, View convertView, ViewGroup parent) {
					// PdfRenderer allows only one open page at a time, so the page is closed right
					// after rendering.
					PdfRenderer.Page page = renderer.openPage(i);
					Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
							Bitmap.Config.ARGB_8888);
					// A new ARGB_8888 bitmap is transparent, so it is filled with white before the
					// page is drawn on it.
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					page.close();
					ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PDFReaderActivity.this);
					image.setImageBitmap(bitmap);
					image.setAdjustViewBounds(true);
					return image;
				}
			});
		} catch (IOException | RuntimeException e) {
			// 文件不存在或不是PDF
			TextView error = new TextView(this);
			error.setText(String.valueOf(e.getMessage()));
			setContentView(error);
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
