/*
 * Helpers for an activity's window and input. They force the soft keyboard open for a view, read
 * the status bar height through reflection on internal platform dimension resources, and turn the
 * full-screen window flags on or off.
 */
package com.belrefen.util.codec;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class WindowUtil {
    /**
     * Show keyboard.
     *
     * @param v view to show the keyboard for
     */
    public static final void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Get status bar's height, or -1 if it cannot be read.
     */
    public static final int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = -1;

        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds a resource id. It is read from an instance, parsed from its string
            // form, and then resolved to pixels for the current display.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            // Any failure in reflection or lookup leaves sbar at -1, which the caller receives as
            // the result.
            e.printStackTrace();
        }

        return sbar;
    }

    /**
     * Set fullscreen
     */
    public static final void setFullScreen(Activity activity, boolean full) {
        final Window win = activity.getWindow();

        if (full) {
            final WindowManager.LayoutParams params = win.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(params);
            // Besides hiding the status bar, the no-limits layout lets content extend past the
            // screen decorations. The else branch clears both flags again.
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            final WindowManager.LayoutParams params = win.getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.setAttributes(params);
            win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
