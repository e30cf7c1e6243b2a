/*
 * Shows a QR code image and a WeChat account name fetched by WeixinCodeRequest, plus a button that
 * copies the name and opens WeChat. loadData binds the views and starts the request under code
 * 518. onTaskComplete splits the callback code into request code and result type. On success it
 * loads the image with Glide, fills the label and stores the name in weixinName for the button to
 * copy. Until then the button copies a fixed default name from resources.
 */
package com.belrefen.index.fragment;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.home.request.WeixinCodeRequest;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

/**
 * 微信二维码
 */
public class WeixinCodeFragment extends BaseTitleFragment implements RequestContext {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weixin_code;
    }

    private ImageView qrCodeImage;


    private TextView nameText;
    private WeixinCodeRequest request;
    private String weixinName;

    /**
     * Starts the code request once the title bar is built; the result comes back in onTaskComplete
     * under code 518.
     */
    @Override
    public void loadData() {
        super.loadData();
        setTitle(R.string.home_weixin_code_title);
        createBackButton();

        qrCodeImage = (ImageView) pageRoot.findViewById(R.id.weixin_code_img);
        pageRoot.findViewById(R.id.weixin_code_btn).setOnClickListener(this);
        nameText = (TextView) pageRoot.findViewById(R.id.home_tv_weixin_code_name);

        showLoading();
        request  = new WeixinCodeRequest(this, (short) 518);
        request.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                finishActivity();
                break;
            case R.id.weixin_code_btn:
                // The clipboard copy and the launch are tried only when the com.tencent.mm package
                // is installed; otherwise a toast asks the user to install it.
                if (CommonUtil.isPackageInstalled(activity, "com.tencent.mm")) {
                // 将微信号复制到剪贴板
                ClipboardManager cm = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (CommonUtil.isNullOrEmpty(weixinName)) {
                    cm.setText(getString(R.string.gen_gdwx_weixin_name));
                }else{
                    cm.setText(weixinName);
                }
                // 打开微信
                intent = new Intent();
                // The intent names WeChat's launcher activity directly as a main/launcher intent
                // in a new task, so it opens the app itself rather than a specific chat.
                ComponentName cmp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivityForResult(intent, 0);
                } else {
                    showToast(R.string.gen_hint_install_weixin);
                }
                break;
            default:
                break;
        }
    }



    @Override
    public void onTaskComplete(short code) {
        // The single callback code packs the request code and the result type together;
        // ApiResponse splits them, and only request code 518 is handled.
        short requestCode = ApiResponse.getCode(code);
        short resultType = ApiResponse.getType(code);

        switch (requestCode) {
            case 518:

                hideLoading();
                // Guards against a callback that arrives when there is no request to read results
                // from.
                if (request == null) {
                    return;
                }
                switch (resultType) {
                    case ApiResponse.TYPE_SUCCESS:
                        Glide.with(getActivity()).load(request.qrCodeUrl).placeholder(R.drawable.qrcode).into(qrCodeImage);
                        if(nameText != null){
                        String name = ""+request.title;
                        String label = String.format(getString(R.string.home_weixin_code_text),name);
                        // This stored title is what the copy button puts on the clipboard later.
                        weixinName = request.title;
                        nameText.setText(label);
                        }

                        break;
                    case ApiResponse.TYPE_NET_ERROR:
                        showToast(request.message);
                        break;
                    // A server error shows the logout toast, clears the stored user and starts a
                    // fresh request under the same code, so its result comes back through this
                    // same switch.
                    case ApiResponse.TYPE_SERVER_ERROR:
                        showToast(com.belrefen.media.R.string.gen_logout);
                        UserInfo.getInstance().clearUser(activity);
                        request  = new WeixinCodeRequest(this, (short) 518);
                        request.start();
                        break;
                    default:
                        showToast(com.belrefen.media.R.string.gen_network_error);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void release() {
        super.release();
        // After the base release, the current request is handed to CommonUtil.release.
        CommonUtil.release(request);
    }

}
