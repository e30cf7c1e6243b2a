package com.belrefen.util.ui.swipe;

import android.view.View;

/**
 * Tells the owner of a control which action the user took on it.
 */
public interface ActionListener {

	void onAction(View v, int action);
}
