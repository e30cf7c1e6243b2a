package com.belrefen.util.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * Row or item view that finds its children on the first bind, then binds one item at a time.
 */
public abstract class AbsRelativeLayout extends RelativeLayout {

	protected Context context;
	/**
	 * position of the bound item in its list
	 */
	protected int position;
	protected boolean initialized;
	protected UIEventListener eventListener;

	public AbsRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public AbsRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AbsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setUIEventListener(UIEventListener listener) {
		eventListener = listener;
	}

	/**
	 * binds the item at the position, finding the children first if not done yet
	 */
	public void setData(Object data, int position) {
		this.position = position;
		if (!initialized) {
			initViews();
			initListeners();
			initialized = true;
		}
		bindData(data);
	}

	protected void initViews() {
	}

	protected void initListeners() {
	}

	protected abstract void bindData(Object data);

	protected void release() {
	}
}
