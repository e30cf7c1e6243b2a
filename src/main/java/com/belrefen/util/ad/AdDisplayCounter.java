/*
 * Limits how many times each ad id is shown by keeping a counter per id in private shared
 * preferences, so the count survives app restarts.
 */
package com.belrefen.util.ad;

import android.content.Context;
import android.content.SharedPreferences;

public class AdDisplayCounter {
    private static final String PREFS_NAME = "home_ad_display";
    private static final String KEY_PREFIX = "display-";
    private static final int MAX_DISPLAY_COUNT = 2;

    /**
     * Increment the displayed count and tell if this ad should be displayed.
     */
    public static final boolean shouldDisplay(Context context, int adId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        int displayedCount = prefs.getInt(KEY_PREFIX + adId, 0);
        // Example: a stored 1 gives true and writes 2, while a stored 2 gives false and writes
        // nothing, so each ad shows at most twice.
        boolean should = displayedCount < MAX_DISPLAY_COUNT;
        if (should) {
            prefs.edit().putInt(KEY_PREFIX + adId, displayedCount + 1).apply();
        }
        return should;
    }

}
