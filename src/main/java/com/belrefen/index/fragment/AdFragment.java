/*
 * Shows a pop-up banner ad described by the static adInfo, which a caller must set before this
 * fragment loads; without it the screen closes at once. loadData wires the close, backdrop and
 * image taps, loads the picture with rounded corners through Glide, and starts a one-second
 * bouncing animation. onAnimationUpdate writes each animated value into both the ad layout's top
 * margin and the connecting line's height, so the card drops in hanging from its line. release
 * clears adInfo, so a later showing needs a new banner.
 */
package com.belrefen.index.fragment;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.RoundCornerTransform;
import com.belrefen.home.model.Banner;
import com.ixberix.tiku.cfa.OrderActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.WebViewActivity;

public class AdFragment extends BaseFragment implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

    private View adContainer, adLine, adLayout;
    private ImageView adImage;
    /**
     * Static, so it is set from outside before the screen opens and keeps its value until release
     * clears it.
     */
    public static Banner adInfo;

    @Override
    public void loadData() {
        if (adInfo == null) {
            finishActivity();
            return;
        }
        adContainer = rootView.findViewById(R.id.ad_container);
        adContainer.setOnClickListener(this);
        adLine = rootView.findViewById(R.id.ad_line);
        adLayout = rootView.findViewById(R.id.ad_layout);

        adImage = (ImageView) rootView.findViewById(R.id.ad_img);
        adImage.setOnClickListener(this);

        rootView.findViewById(R.id.ad_close).setOnClickListener(this);
        Glide.with(this).load(adInfo.getPicUrl())
                .transform(new RoundCornerTransform(activity, 20)).into(adImage);// 图片的圆角
        // The drop distance is half the screen height left after 296dp are taken off; e.g. a
        // 1920px screen at density 3 gives 1920 − 888 = 1032, so the animation runs from 0 to 516.
        int height = CommonUtil.getScreenSize(activity).y - CommonUtil.dp2px(activity, 296.0f);
        ValueAnimator animator = ValueAnimator.ofInt(0, height / 2);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(this);
        animator.setDuration(1000);
        animator.setTarget(adLayout);
        animator.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_float_ad;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_close:
            case R.id.ad_container:
                // 关闭广告
                finishActivity();
                break;

            case R.id.ad_img: {
                // TYPE_URL opens the URL in a web view, but only when it is non-empty and isUrl()
                // holds. TYPE_NATIVE opens the order screen. Every tap on the image closes the ad.
                if (adInfo.getType() == Banner.TYPE_URL && !TextUtils.isEmpty(adInfo.getUrl())) {
                        if(adInfo.isUrl())
                        WebViewActivity.startWithStats(adInfo.getUrl(),adInfo.getTitle(),"Popup","home",activity);
                } else if (adInfo.getType() == Banner.TYPE_NATIVE) {
                    OrderActivity.start(activity, OrderActivity.PAGE_MY_ORDERS);
                }
                finishActivity();
                break;
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        // Both params are cast to FrameLayout.LayoutParams, so adLayout and adLine must sit
        // directly in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
        params.topMargin = value;
        adLayout.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) adLine.getLayoutParams();
        params.height = value;
        adLine.setLayoutParams(params);
    }

    @Override
    public void release() {
        adInfo = null;
    }
}
