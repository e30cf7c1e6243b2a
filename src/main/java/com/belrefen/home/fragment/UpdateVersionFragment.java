/*
 * Runs an in-app update dialog on a ViewFlipper whose child index equals the state value: 0
 * prompt, 1 progress, 2 error, 3 install. Confirming in the idle or error state starts a thread
 * that runs downloadApk, which streams the APK from RequestManager.apkUrl through HttpSource into
 * a cache file. The StreamListener callbacks record progress and post messages to the handler, and
 * the handler switches views. When updateType is 2, the prompt, error and install views show one
 * button instead of two.
 */
package com.belrefen.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.FileUtils;
import com.belrefen.home.view.UpdateVersionView;
import com.belrefen.media.crypto.HttpSource;
import com.belrefen.media.crypto.StreamListener;
import com.belrefen.util.RequestManager;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.ixberix.tiku.cfa.CustomDialogActivity;
import com.ixberix.tiku.cfa.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateVersionFragment extends BaseFragment implements
		View.OnClickListener, StreamListener, UIEventListener, Runnable {

	/**
	 * These values also serve as ViewFlipper child indices. The install state uses the bare value
	 * 3.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_ERROR = 2;
	/** 显示下载错误界面 */
	private static final int MSG_SHOW_ERROR = 11;
	/** 显示下载中界面 */
	private static final int MSG_SHOW_DOWNLOADING = 12;
	/** 更新进度条 */
	private static final int MSG_UPDATE_PROGRESS = 13;
	/** 显示安装界面 */
	private static final int MSG_SHOW_INSTALL = 14;

	private int state = STATE_IDLE;

	private ViewFlipper viewFlipper;
	private ProgressBar progressBar;
	private TextView progressText;

	/**
	 * Added straight onto the cache directory path, so it needs the leading slash.
	 */
	private final String apkFileName = "/kuaiJi.apk";

	private String apkPath;
	private HttpSource downloader;
	private FileOutputStream apkOutputStream = null;
	private Thread downloadThread;
	/**
	 * The download side writes downloadedSize and totalSize, and the handler reads them to draw
	 * progress.
	 */
	private long downloadedSize;
	public long totalSize;

	@Override
	protected int getLayoutId() {
		return R.layout.update_fm_update_version;
	}

	public static final void showUpdateDialog(Activity activity) {
		// A null activity is ignored.
		if (activity != null)
			CustomDialogActivity.start(activity, CustomDialogActivity.DIALOG_TYPE_UPDATE_VERSION);
	}

	@Override
	public void loadData() {
		viewFlipper = (ViewFlipper) rootView
				.findViewById(R.id.viewFlipper_update);
		viewFlipper.setDisplayedChild(STATE_IDLE);
		UpdateVersionView view = (UpdateVersionView) viewFlipper
				.getCurrentView();
		view.setTexts(getString(R.string.UMUpdateTitle),
				RequestManager.getInstance().versionTitle,
				RequestManager.getInstance().versionInfo);
		// An updateType of 2 leaves only "update now". Any other type also offers "not now".
		if (RequestManager.getInstance().updateType == 2) {
			view.setSingleBtn(R.string.UMUpdateNow);
		} else {
			view.setDoubleButtons(R.string.UMNotNow, R.string.UMUpdateNow);
		}
		view.setOnListener(this);
	}

	@Override
	public void release() {
		if (downloader != null)
			downloader.close();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_progress_cancle:
			if (downloader != null)
				downloader.close();
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onUIEvent(short code, Object... obj) {
		// Confirm and done act on the state: start or retry the download, ignore the tap while
		// downloading, or install. Any other code closes the downloader during a download and
		// otherwise finishes the activity.
		switch (code) {
		case UpdateVersionView.CONFIRM_CODE:
		case UpdateVersionView.DONE_CODE:
			switch (state) {
			case STATE_ERROR:
			case STATE_IDLE:
				showDownloadingView();
				// Each start or retry makes a new thread, and the field keeps the latest one.
				downloadThread = new Thread(this);
				downloadThread.start();
				break;
			case STATE_DOWNLOADING:
				// do nothing
				break;
			case 3:
				installApk();
				break;
			}
			break;
		default:
			if(state==STATE_DOWNLOADING){
			 if (downloader != null)
				downloader.close();
			}else{
			   finishActivity();
			}
			break;
		}
	}

	private final void downloadApk() {
		File apkDir = FileUtils.getDiskCacheDir(activity, "apk");
		StringBuffer buffer = new StringBuffer();
		buffer.append(apkDir.getPath());
		File path = new File(buffer.toString());
		// The "apk" cache directory is created if it is missing. A file left there earlier is
		// deleted and recreated empty, and a failed recreate is reported as a download failure.
		if (!path.exists())
			path.mkdirs();
		buffer.append(apkFileName);
		apkPath = buffer.toString();
		File apk = new File(apkPath);
		if (apk.exists()) {
			apk.delete();
			try {
				apk.createNewFile();
			} catch (IOException e) {
				onDownloadFailed();
				return;
			}
		}
		downloader = new HttpSource(RequestManager.getInstance().apkUrl);
		downloader.open();
		totalSize = downloader.getRemaining();
		// A total of zero stops here, before the file is opened or any data streams.
		if (totalSize == 0) {
			onDownloadFailed();
			return;
		}
		try {
			apkOutputStream = new FileOutputStream(apk);
		} catch (FileNotFoundException e) {
			onDownloadFailed();
			return;
		}
		// The range runs from offset 0 to totalSize - 1, for example 0 to 4999 when totalSize is
		// 5000.
		downloader.seek(0, totalSize - 1);
		downloader.streamTo(this);
	}

	private void onDownloadFailed() {
		downloader.close();
		// A closed downloader reports no error, so the file is closed here.
		closeApkStream();
		handler.sendEmptyMessage(MSG_SHOW_ERROR);
	}

	private void closeApkStream() {
		try {
			if (apkOutputStream != null)
				apkOutputStream.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void onData(byte[] data, int len, long offset) {
		// The progress message is posted before this chunk is written and counted, so it may show
		// the previous size.
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		try {
			if (apkOutputStream == null) {
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
				return;
			}
			apkOutputStream.write(data, 0, len);
		} catch (FileNotFoundException e) {
			handler.sendEmptyMessage(MSG_SHOW_ERROR);
		} catch (IOException e) {
			onDownloadFailed();
			return;
		}
		// offset + len is the byte count so far. For example, offset 4096 with len 1024 gives
		// 5120.
		downloadedSize = offset + len;
	}

	@Override
	public void onError(short code) {
		switch (code) {
		// End of stream is the normal finish. Install is offered only when the byte count matches
		// a nonzero total: 5120 of 5120 installs, and 5000 of 5120 shows the error view.
		case StreamListener.ERROR_EOF:
			try {
				if (apkOutputStream != null) {
					apkOutputStream.flush();
					apkOutputStream.close();
				}
			} catch (IOException e) {
			}
			if (downloadedSize == totalSize && totalSize != 0)
				handler.sendEmptyMessage(MSG_SHOW_INSTALL);
			else
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			break;
		default:
			// Any other error code closes the file and shows the error view.
			closeApkStream();
			handler.sendEmptyMessage(MSG_SHOW_ERROR);
		}
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	/**
	 * Created during field setup, so it binds to the looper of the constructing thread. All view
	 * changes go through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_DOWNLOADING:
				showDownloadingView();
				break;
			case MSG_SHOW_ERROR:
				showErrorView();
				break;
			case MSG_UPDATE_PROGRESS:
				// progressBar stays null until showDownloadingView has run, so earlier progress
				// messages are skipped.
				if (progressBar == null)
					break;
				// The percent uses long arithmetic. For example, 2560 * 100 / 5120 = 50.
				int progress = (int) (downloadedSize * 100 / totalSize);
				progressBar.setProgress(progress);
				StringBuffer sb = new StringBuffer();
				sb.append(FileUtils.formatFileSize(downloadedSize));
				sb.append("/");
				sb.append(FileUtils.formatFileSize(totalSize));
				progressText.setText(sb.toString());
				break;
			case MSG_SHOW_INSTALL:
				showInstallView();
				break;
			}
		}
	};

	@Override
	public void run() {
		downloadApk();
	}

	protected void showDownloadingView() {
		state = STATE_DOWNLOADING;
		viewFlipper.setDisplayedChild(state);
		View child = viewFlipper.getCurrentView();
		progressBar = (ProgressBar) child
				.findViewById(R.id.progressBar_download);
		progressText = (TextView) child.findViewById(R.id.tv_progress);
		View btn = child.findViewById(R.id.btn_progress_cancle);
		// The cancel button is shown and wired only when updateType is 1.
		if (RequestManager.getInstance().updateType == 1) {
			btn.setVisibility(View.VISIBLE);			
			btn.setOnClickListener(this);
		}
	}

	protected void showErrorView() {
		// In this state confirm starts the download again. The second button exists only when
		// updateType is not 2.
		state = STATE_ERROR;
		viewFlipper.setDisplayedChild(state);
		UpdateVersionView view = (UpdateVersionView) viewFlipper
				.getCurrentView();
		view.setTexts(getString(R.string.UMUpdateError), null,
				getString(R.string.UMErrorContent));
		view.setContentGravity(Gravity.CENTER_HORIZONTAL);
		if (RequestManager.getInstance().updateType == 2) {
			view.setSingleBtn(R.string.UMUpdateAgain);
		} else {
			view.setDoubleButtons(R.string.UMToastCancel, R.string.UMUpdateAgain);
		}
		view.setOnListener(this);
	}

	private void showInstallView() {
		// 3 is the install child. In onUIEvent, state 3 runs installApk.
		state = 3;
		viewFlipper.setDisplayedChild(state);
		UpdateVersionView view = (UpdateVersionView) viewFlipper
				.getCurrentView();
		view.setTexts(getString(R.string.UMUpdateInstallTitle), null,
				getString(R.string.UMUpdateInstallContent));
		if (RequestManager.getInstance().updateType == 2) {
			view.setSingleBtn(R.string.UMUpdateInstall);
		} else {
			view.setDoubleButtons(R.string.UMInstallCancel, R.string.UMUpdateInstall);
		}
		view.setContentGravity(Gravity.CENTER_HORIZONTAL);
		view.setOnListener(this);
	}

	/**
	 * 调用系统的安装方法开始安装apk文件
	 */
	private void installApk() {
		// The saved file is passed as a file Uri with the package-archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
