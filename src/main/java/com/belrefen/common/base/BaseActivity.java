/*
 * Base activity that starts push on create when the stored preference allows it (default on) and
 * reports resume and pause to analytics. It works with a PageLifecycle page that subclasses set.
 * When the activity is finishing, onStop releases and unhooks the page, and a back press goes
 * through only when the page allows it.
 */
package com.belrefen.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrefen.common.util.PrefUtil;
import com.umeng.message.PushAgent;

/**
 * 所有页面Activity的基类
 *
 */
public abstract class BaseActivity extends FragmentActivity {

    public static final String EXTRA_KEY = "KEY";
    static final short DEFAULT_PAGE = 0;

    protected short pageKey;
    protected PageLifecycle listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //友盟推送
        if (PrefUtil.getBoolean(this, PrefUtil.KEY_OPEN_PUSH, true)) {
            PushAgent.getInstance(this).onAppStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs only on a finishing stop, so a stop that merely sends the activity to the
        // background keeps the page hooked. The field is then cleared to drop the reference.
        if (isFinishing() && listener != null) {
            listener.release();
            listener.setUIEventListener(null);
            listener = null;
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * 释放资源
     */
    protected void releaseResources() {

    }

    @Override
    public void onBackPressed() {
        // With no page hooked, back behaves as usual.
        if (listener == null || listener.canGoBack()) {
            super.onBackPressed();
        }
    }

}
