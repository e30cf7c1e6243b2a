/*
 * ScrollView that reports its vertical scroll offset to one ScrollListener, both during touches
 * and while a fling settles after the finger lifts.
 */
package com.belrefen.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TitleBgChangScrollView extends ScrollView {
	private int lastScrollY;
	private TitleBgChangScrollView.ScrollListener scrollListener;
	@SuppressLint("HandlerLeak")
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Polls every 5 ms while the offset keeps changing; the first read equal to the
			// previous one ends the loop after one final report.
			int scroll = getScrollY();
			
			if (lastScrollY != scroll) {
				lastScrollY = scroll;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}
			if (scrollListener != null) {
				scrollListener.onScroll(scroll);
			}
		}
	};

	public TitleBgChangScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(TitleBgChangScrollView.ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch event reports the current offset and records it, so the polling loop
		// compares against the latest touch position.
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
					5);
			break;
		}

		return super.onTouchEvent(ev);
	}

	public interface ScrollListener {
		public void onScroll(int scrollY);
	}
}
