/*
 * Keeps the current HomeData in a process-wide, lazily created singleton. It falls back to
 * LocalCache.loadHome when asked while nothing is set.
 */
package com.belrefen.home.adapter;

import android.content.Context;

import com.belrefen.home.model.HomeData;
import com.belrefen.util.cache.LocalCache;

/**
 * 首页数据
 * 
 */
public class HomeDataHolder {

    public static final short TYPE_HOME_DATA = 0x0205;
    public static final short TYPE_HOME_LIST = 0x0206;

    private static HomeDataHolder instance;
    private HomeData homeData;

    public static final HomeDataHolder getInstance() {
        if (instance == null)
            instance = new HomeDataHolder();
        return instance;
    }

    public void setHomeData(HomeData homeData) {
        this.homeData = homeData;
    }

    /**
     * Only a null field triggers the cache load. If the cache also returns null, the next call
     * simply tries again.
     */
    public HomeData getHomeData(Context context) {
        if (homeData == null) {
            homeData = LocalCache.loadHome(context);
        }
        return homeData;
    }

}
