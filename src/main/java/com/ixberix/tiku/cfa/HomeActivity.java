/*
 * Home screen with a side drawer. Each onResume either shows the update dialog or starts a
 * HomeRequest when none is usable. onTaskComplete stores a successful result in HomeDataHolder and
 * LocalCache, then refreshes the tab fragment. On a server error it clears the local user,
 * refreshes the drawer and asks again. onStop hands the task to CommonUtil.release.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseDrawerActivity;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.ToastUtil;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.fragment.HomeDrawerFragment;
import com.belrefen.home.fragment.HomeFragment;
import com.belrefen.home.request.HomeRequest;
import com.belrefen.util.cache.LocalCache;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.RequestManager;

/**
 * 主页
 * 
 */
public class HomeActivity extends BaseDrawerActivity implements RequestContext {

	static final short TYPE_ALL = -1;
	
	/** 网络请求 -- 首页*/
    private static final short TYPE_NET_TASK = 0x0200;
	
	private HomeDrawerFragment drawerFragment;
	private HomeFragment tabFragment;

    private HomeRequest task;
	
	@Override
	protected void onResume() {
		super.onResume();
        // While RequestManager has an update available, this activity only shows the update
        // dialog and no home request starts.
        if (RequestManager.getInstance().updateAvailable) {
            RequestManager.getInstance().showUpdateDialog(this);
        } else {
            requestHomeData();
        }
	}

    @Override
    protected void onStop() {
        super.onStop();
        // The next onResume calls isCancelled to decide whether a new request is needed.
        CommonUtil.release(task);
    }
	
    private void requestHomeData() {
        // start a new task
        if (task == null || task.isCancelled()) {
            task = new HomeRequest(this, TYPE_NET_TASK);
            task.start();
        }
    }

	@Override
	protected Fragment createSliderFragment() {
		// The drawer fragment is kept so onTaskComplete can call refreshUserInfo on it.
		drawerFragment = HomeDrawerFragment.newInstance(drawer);
		return drawerFragment;
	}

	@Override
	protected Fragment createContentFragment(int position) {
        // The position argument is ignored. The fragment is kept so a finished request can call
        // refreshHomeData.
        tabFragment = HomeFragment.newInstance(drawer);
		return tabFragment;
	}
	
	/** start the activity */
	public final static void start(Activity module) {
		module.startActivity(new Intent(module, HomeActivity.class));
	}

    @Override
    public void onTaskComplete(short status) {
        // One status value packs a request code and a result type, which ApiResponse splits apart.
        short code = ApiResponse.getCode(status);
        short type = ApiResponse.getType(status);

        // Only results for the home request are handled, and only while a task reference exists.
        if (code == TYPE_NET_TASK && task != null) {
            if (type == ApiResponse.TYPE_SUCCESS) {
                HomeDataHolder.getInstance().setHomeData(task.getHomeData());

                // The holder is updated first and the raw response is cached second, then the tab
                // redraws from the holder's data.
                LocalCache.saveHome(this, task.rawData);
                tabFragment.refreshHomeData();

            } else {
                ToastUtil toast = new ToastUtil(this);
                toast.show(task.message);
                // login invalid: drop the local user and request again
                if (type == ApiResponse.TYPE_SERVER_ERROR) {
                    UserInfo.getInstance().clearUser(this);
                    drawerFragment.refreshUserInfo();
                    requestHomeData();
                }
            }
        }

    }
}
