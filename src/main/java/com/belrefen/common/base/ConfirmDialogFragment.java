/*
 * Dialog fragment that shows a message with confirm and cancel buttons, configured through chained
 * setters before show and applied when the view is built. Each button dismisses the dialog first
 * and then calls the matching callback method, if one is set. Empty text fields leave the layout's
 * own text in place, and any positive hideCancel removes the cancel button together with the
 * dialog_line view.
 */
package com.belrefen.common.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * 确认对话框
 *
 */
@SuppressLint("ValidFragment")
public class ConfirmDialogFragment extends DialogFragment {

    private static final String TAG = ConfirmDialogFragment.class.getSimpleName();

    private boolean cancelable = true;
    private ConfirmCallback callback;

    private Dialog dialog;
    private String message, cancelText, confirmText;
    private int hideCancel;

    private TextView messageText;
    private Button cancelButton, confirmButton;

    public ConfirmDialogFragment() {
    }

    /**
     * Writes the same field as setMessage, so whichever is called last wins.
     */
    public ConfirmDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = getDialog();
        // requestWindowFeature must be called before the dialog's content is set, which is why it
        // runs here while the view is being created.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        // A fully transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Read only here, so setCancelOnTouchOutside must be called before the view is created; it
        // affects outside touches, not the back key.
        dialog.setCanceledOnTouchOutside(cancelable);
        return inflater.inflate(R.layout.fm_confirm_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        messageText = (TextView) view.findViewById(R.id.dialog_msg_text);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        confirmButton = (Button) view.findViewById(R.id.dialog_confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback runs with the dismissal already
                // requested.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancelButton = (Button) view.findViewById(R.id.dialog_cancel);
        // Any value above zero hides the button, and zero or a negative value keeps it.
        if (hideCancel > 0) {
            cancelButton.setVisibility(View.GONE);
            view.findViewById(R.id.dialog_line).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    public void show(FragmentManager manager) {
        // The tag is always the class's simple name, so every dialog shown through this method
        // shares it.
        super.show(manager, TAG);
    }

    /**
     * 点击空白处是否自动退出
     */
    public ConfirmDialogFragment setCancelOnTouchOutside(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 自定义提示信息
     */
    public ConfirmDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogFragment setCallback(ConfirmCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 自定义取消按钮的文字
     */
    public ConfirmDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * 自定义确认按钮的文字
     */
    public ConfirmDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    /**
     * 大于0时隐藏取消按钮
     */
    public ConfirmDialogFragment setHideCancel(int hideCancel) {
        this.hideCancel = hideCancel;
        return this;
    }


    /**
     * Both methods are called only from the button clicks, so an outside touch or the back key
     * calls neither.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

}
