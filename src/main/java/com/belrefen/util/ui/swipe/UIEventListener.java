package com.belrefen.util.ui.swipe;

/**
 * Passes an event of a view or a fragment up to the page that hosts it.
 */
public interface UIEventListener {

	void onUIEvent(short code, Object... args);
}
