/*
 * Package-private contract between the base activities and the page fragments they host.
 */
package com.belrefen.common.base;

import com.belrefen.util.ui.swipe.UIEventListener;

interface PageLifecycle {

	void loadData();

	void setUIEventListener(UIEventListener listener);

	void release();

	boolean canGoBack();

}
