/*
 * Fills an update prompt's texts and buttons and forwards button clicks to a UIEventListener as
 * short codes. setTexts both looks up the child views and applies the texts, so it has to run
 * before setSingleBtn, setDoubleButtons or setContentGravity, which use those references. The
 * caller then picks one button style: a lone confirm button, or a cancel/done pair.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.util.ui.swipe.UIEventListener;
import com.ixberix.tiku.cfa.R;

public class UpdateVersionView extends RelativeLayout implements View.OnClickListener {

	private TextView updateTitleText, titleText, contentText;
	private TextView confirmButton, doneButton, cancelButton;

	private LinearLayout buttonLayout;

	private UIEventListener listener;

	public UpdateVersionView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Empty or null strings leave whatever text the layout already shows.
	 */
	public void setTexts(String updateTitle, String title, String content) {
		contentText = (TextView)findViewById(R.id.tv_content);
		updateTitleText = (TextView)findViewById(R.id.tv_update_title);
		titleText = (TextView)findViewById(R.id.tv_title);
		confirmButton = (TextView)findViewById(R.id.btn_confirm);
		doneButton = (TextView)findViewById(R.id.btn_done);
		cancelButton = (TextView)findViewById(R.id.btn_cancel);
		buttonLayout = (LinearLayout)findViewById(R.id.ll_update);

		if (!TextUtils.isEmpty(updateTitle)) {
			updateTitleText.setText(updateTitle);
		}
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			contentText.setText(content);
		}
	}

	public void setOnListener(UIEventListener listener) {
		this.listener = listener;
	}

	/**
	 * 仅仅是一个知道按顿
	 * */
	public void setSingleBtn(int res) {
		// Hides the two-button row so only the confirm button appears; res is a string resource
		// id.
		buttonLayout.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(res);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * @param left
	 *            取消 在左边
	 * @param right
	 *            完成 在右边
	 * */
	public void setDoubleButtons(int left, int right) {
		buttonLayout.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.GONE);
		doneButton.setText(right);
		cancelButton.setText(left);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Returns the content view so callers can style it further.
	 */
	public TextView setContentGravity(int gravity) {
		contentText.setGravity(gravity);
		return contentText;
	}
	
	/**
	 * Codes passed to onUIEvent, one per button; CONFIRM_CODE comes only from the single-button
	 * mode.
	 */
	public static final short DONE_CODE = -1;
	public static final short CANCEL_CODE = -2;
	public static final short CONFIRM_CODE = -3;

	@Override
	public void onClick(View v) {
		// Without a listener clicks are dropped; ids other than the three buttons fall through
		// with no event.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				listener.onUIEvent(CANCEL_CODE);
				break;
			case R.id.btn_done:
				listener.onUIEvent(DONE_CODE);
				break;
			case R.id.btn_confirm:
				listener.onUIEvent(CONFIRM_CODE);
				break;
			default:
				break;
			}

		}
	}
}
