/*
 * A system-message row. initViews finds the title, date and unread-dot views, and bindData fills
 * them from a SysMsg.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.index.data.SysMsg;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.cfa.R;

/**
 * 系统消息 row: title, date and a dot while unread.
 */
public class SystemListItemGroup extends AbsLinearLayout {

	private TextView titleText, dateText;
	private View unreadDot;

	public SystemListItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.idx_sys_title);
		dateText = (TextView) findViewById(R.id.idx_sys_date);
		unreadDot = findViewById(R.id.idx_sys_dot);
	}

	@Override
	protected void bindData(Object data) {
		SysMsg msg = (SysMsg) data;
		titleText.setText(msg.getTitle());
		dateText.setText(msg.getDate());
		// INVISIBLE rather than GONE keeps the dot's space, so the row's layout does not shift
		// when a message turns read.
		unreadDot.setVisibility(msg.isUnread() ? View.VISIBLE : View.INVISIBLE);
	}
}
