/*
 * Downloads the PDF of the course stored in ExamState into the app's handout/pdf files directory,
 * then opens it in PDFReaderActivity. loadData reads the course, fills the title and size labels
 * and starts a DownloadThread. Its DownloadCallback moves the progress bar, opens the reader on
 * success and toasts on error. The back and stop buttons both just finish the activity, leaving
 * release to cancel a download that was not cancelled and delete its file.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.FileUtils;
import com.belrefen.media.pdf.PDFReaderActivity;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.util.http.DownloadThread;
import com.belrefen.util.http.HttpRequest;
import com.belrefen.util.ui.view.RoundRectButton;

import java.io.File;

/**
 * pdf下载显示窗口
 */
public class DocDownloadFragment extends BaseFragment implements View.OnClickListener {

	private TextView headerText;
	private TextView titleText;
	private TextView sizeText;
	private ProgressBar progressBar;
	private RoundRectButton stopButton;

	private PathNode docItem;
	private PathNode.PathInfo docResource;
	private DownloadThread downloader;
	private File pdfFile;

	/**
	 * Listener for the DownloadThread; only progress, success and error do anything.
	 */
	class DownloadCallback implements HttpRequest.DownloadListener {

		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(long progress, long max) {
			// The bar's max is fixed at 100 in loadData and the max argument is unused, so
			// progress is drawn against 100.
			progressBar.setProgress((int) progress);
		}

		@Override
		public void onSuccess() {
			// With no activity the reader is not opened and the page is not finished.
			if (activity != null) {
				PDFReaderActivity.open(activity, pdfFile.getAbsolutePath(),
						docResource.getTitle());
				finishActivity();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(Exception e) {
			showToast(R.string.tk_download_error);
		}
	}

	@Override
	public void loadData() {
		docItem = ExamState.getMain().course;
		// Without a course or its resource info there is nothing to download, so the page closes
		// before any view is looked up.
		if (docItem == null || docItem.getInfo() == null) {
			finishActivity();
			return;
		}

		docResource = docItem.getInfo();

		headerText = (TextView) rootView.findViewById(R.id.title_text);
		titleText = (TextView) rootView.findViewById(R.id.tk_download_title_text);
		sizeText = (TextView) rootView.findViewById(R.id.tk_download_size_text);
		progressBar = (ProgressBar) rootView.findViewById(R.id.tk_download_progress);
		progressBar.setMax(100);
		stopButton = (RoundRectButton) rootView.findViewById(R.id.tk_download_stop_btn);
		stopButton.setColors(0xffffb457, 0xfffcaf50, 0xffffb457);
		stopButton.setOnClickListener(this);

		rootView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		headerText.setText(docItem.getTitle());
		titleText.setText(docItem.getTitle());
		sizeText.setText(FileUtils.formatFileSize(docResource.getSize()));

		// The target name is the course's file name plus .pdf, e.g. a file name ch1 gives
		// handout/pdf/ch1.pdf under the disk files dir.
		pdfFile = new File(FileUtils.getDiskFilesDir(activity, "handout/pdf"),
				docItem.getFileName() + ".pdf");
		downloader = new DownloadThread(docResource.getUrl(), pdfFile);
		downloader.setListener(new DownloadCallback());
		downloader.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_download_stop_btn) {// 停止下载
			finishActivity();
		}
	}

	@Override
	public void release() {
		if (downloader != null && !downloader.isCancelled()) {
			downloader.cancel();
			if (pdfFile != null && pdfFile.exists())
				pdfFile.delete();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_chapter_doc_download;
	}
}
