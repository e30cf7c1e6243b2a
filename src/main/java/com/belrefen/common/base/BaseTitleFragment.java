/*
 * Fragment base that wraps subclass content in a shared title layout and offers helpers to set the
 * title text and to add text or icon buttons to the title bar through TitleBar. The title bar is
 * found in onCreateView, so every helper must run after the view is created. The back button sends
 * its clicks to this fragment's onClick, which subclasses implement.
 */
package com.belrefen.common.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * 可携带标题Fragment基类
 */
public abstract class BaseTitleFragment extends BaseFragment implements View.OnClickListener {

    protected View pageRoot;
    protected RelativeLayout titleBar;
    protected TextView titleText;

    /**
     * Final: subclass content goes into the title layout's container. rootView stays unset, so use
     * pageRoot.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageRoot = inflater.inflate(R.layout.gen_fm_title, container, false);
        titleBar = (RelativeLayout) pageRoot.findViewById(R.id.titleLayout);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // With attachToRoot true, inflate returns the container rather than the content root,
            // so the result is dropped and the content is reached through pageRoot.
            inflater.inflate(layoutId, (ViewGroup) pageRoot.findViewById(R.id.container), true);
        }
        return pageRoot;
    }

    /**
     * 设置标题字符串
     *
     * @param resId 标题
     */
    protected final void setTitle(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * 设置标题字符串
     *
     * @param title 标题
     */
    protected final void setTitleText(String title) {
        // Looked up on each call and set only here, so titleText stays null until a title is first
        // set.
        titleText = (TextView) titleBar.findViewById(R.id.titleText);
        titleText.setText(title);
    }

    /**
     * 基于字符串创建一个标题按钮
     *
     * @param resId 文字资源
     * @return 标题按钮
     */
    protected final View createTextAction(int resId) {
        return createTextAction(getString(resId));
    }

    /**
     * 基于字符串创建一个标题按钮
     *
     * @param title 按钮文字
     * @return 标题按钮
     */
    protected final View createTextAction(String title) {
        // Uses activity, which is set on attach and cleared on destroy, so these helpers need an
        // attached fragment.
        return TitleBar.createTextButton(activity, titleBar, title);
    }

    /**
     * @param resId 资源id
     */
    protected final View createIconLeft(@DrawableRes int resId) {
        return createIconLeft(getResources().getDrawable(resId));
    }

    /**
     * @param resId 资源id
     */
    protected final View createIconRight(@DrawableRes int resId) {
        return createIconRight(getResources().getDrawable(resId));
    }

    protected final View createIconLeft(Drawable drawable) {
        return TitleBar.createLeftIcon(activity, titleBar, drawable);
    }

    protected final View createIconRight(Drawable drawable) {
        return TitleBar.createRightIcon(activity, titleBar, drawable);
    }

    /**
     * 创建一个默认的返回按钮，点击事件交给{@link #onClick(android.view.View)}处理
     *
     * @return 标题按钮
     */
    protected final View createBackButton() {
        // The left icon comes from the library's back drawable, and its click listener is this
        // fragment.
        View back = createIconLeft(R.drawable.back);
        back.setOnClickListener(this);
        return back;
    }

}
