/*
 * Shows a QR code image whose source comes from QrCodeTask, and a button that opens DOWNLOAD_URL
 * through an ACTION_VIEW intent. The request runs on each resume rather than in loadData.
 * onTaskComplete loads the task's result into the image with Glide, showing the bundled qrcode
 * drawable while loading and on error.
 */
package com.belrefen.index.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.index.task.QrCodeTask;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

/**
 * 二维码
 */
public class QrCodeFragment extends BaseTitleFragment implements RequestContext {
    private QrCodeTask qrTask;
    private ImageView qrImage;

    @Override
    public void loadData() {
        createBackButton();
        qrImage = (ImageView) pageRoot.findViewById(R.id.ivQrcode);
        pageRoot.findViewById(R.id.btGoDownload).setOnClickListener(this);
        EventStats.reportEvent(activity,EventStats.EVENT_PAGE_QR_CODE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                finishActivity();
                break;
            case R.id.btGoDownload: {
                Uri uri = Uri.parse(DOWNLOAD_URL);
                // startActivity throws ActivityNotFoundException if no installed app handles this
                // view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new request starts on every resume. The previous one is released first, so
        // onTaskComplete always reads the current qrTask.
        CommonUtil.release(qrTask);
        qrTask = new QrCodeTask(this, (short) 1);
        qrTask.start();
    }

    @Override
    public void release() {
        CommonUtil.release(qrTask);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_qrcode;
    }

    @Override
    public void onTaskComplete(short type) {
        // A result that arrives after activity has become null is dropped, so nothing is drawn.
        if (null == activity) {
            return;
        }
        Glide.with(this).load(qrTask.getResult()).placeholder(R.drawable.qrcode).error(R.drawable.qrcode).into(qrImage);
    }

    public static final String DOWNLOAD_URL = "http://www.app-download.example/dl/app.apk";
}
