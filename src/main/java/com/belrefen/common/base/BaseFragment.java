/*
 * Fragment base that inflates the subclass layout, keeps the host activity and a toaster from
 * onAttach, and calls loadData once the activity is created. It implements PageLifecycle so host
 * activities can hook an event listener, release resources and veto back presses, and sendEvent
 * forwards short keys to that listener. It also reports page start and end to analytics under the
 * class's simple name and keeps at most one loading dialog reference at a time.
 */
package com.belrefen.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.common.ui.LoadingDialogFragment;
import com.belrefen.common.util.ToastUtil;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 公共Fragment基类
 */
public abstract class BaseFragment extends Fragment implements PageLifecycle {

    protected View rootView;
    protected Activity activity;

    protected UIEventListener listener;

    protected ToastUtil toaster;
    //default tag
    private String tag = this.getClass().getSimpleName();
    protected LoadingDialogFragment loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The toaster is created here, so showToast before attach would hit a null toaster.
        toaster = new ToastUtil(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // With an id of 0 nothing is inflated, and rootView keeps its earlier value (null on a
        // first call), which then becomes the fragment's view.
        if (layoutId != 0) {
            rootView = inflater.inflate(layoutId, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        com.umeng.analytics.MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        com.umeng.analytics.MobclickAgent.onPageEnd(tag);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity's onCreate, so a base activity that hooks its page in
        // onCreate has set the listener by the time loadData runs.
        loadData();
    }

    @Override
    public void loadData() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public final void setUIEventListener(UIEventListener listener) {
        this.listener = listener;
    }

    public final void sendEvent(short key) {
        if (listener != null) {
            listener.onUIEvent(key);
        }
    }

    /**
     * 显示Toast
     */
    protected final void showToast(int msgId) {
        toaster.show(msgId);
    }

    /**
     * 显示Toast
     */
    protected final void showToast(String msg) {
        toaster.show(msg);
    }

    /**
     * 显示等待进度条
     */
    protected final void showLoading() {
        // Any earlier dialog is closed before the reference is replaced.
        hideLoading();
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.show(getChildFragmentManager(), "Dialog");
    }

    /**
     * 关闭等待进度条
     */
    protected final void hideLoading() {
        // The dialog is dismissed and cleared even if it is not yet visible. Allowing state loss
        // lets this run after the state is saved.
        if (loadingDialog != null) {
            // A dialog whose host fragment is gone has no manager and nothing to dismiss.
            if (loadingDialog.getFragmentManager() != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            loadingDialog = null;
        }
    }

    /**
     * 关闭Activity
     */
    protected final void finishActivity() {
        // After onDestroy, activity is null, so a late call does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

}
