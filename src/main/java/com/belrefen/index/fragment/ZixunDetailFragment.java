/*
 * Detail screen for one news item taken from SharedState.openedZixun. It shows the item's cover,
 * title and HTML content at once, then asks IndexRequest for the full item under code 801 and
 * reloads the web view if the reply carries one. It also reports a read event with the item's id
 * and title. A touch listener stretches the cover while the user pulls down from the top of the
 * scroll view, and animateCoverBack shrinks it back to screen width at 16:9 after release.
 */
package com.belrefen.index.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.ui.InnerWebView;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.index.request.IndexRequest;
import com.belrefen.util.SharedState;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

import java.util.Map;

/**
 * 资讯明细
 */
public class ZixunDetailFragment extends BaseFragment implements View.OnClickListener, RequestContext {

    private static final short          REQUEST_ZIXUN_DETAIL = 801;
    /**
     * Each id here gets this fragment as its click listener in loadData.
     */
    private static final int            BUTTON_IDS[]         = {R.id.zixunBack, R.id.zixunShare, R.id.zixunHelper};
    private IndexRequest                request;
    private ZixunItem                   item;
    private ScrollView                  scrollView;
    private ImageView                   coverImage;
    private TextView                    titleText;
    private InnerWebView                webView;
    private Point                       screenSize;
    /**
     * touchStartY and isDragging carry drag state between touch events: the start Y is captured on
     * the first move at scroll top, and the flag is cleared on release.
     */
    private float                       touchStartY          = 0.f;
    private boolean                     isDragging           = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void loadData() {
        ShareSDK.initSDK(activity);
        // The list screen must set SharedState.openedZixun before this fragment loads, because
        // item is dereferenced below without a check.
        item = SharedState.openedZixun;
        screenSize = CommonUtil.getScreenSize(activity);
        scrollView = (ScrollView) rootView.findViewById(R.id.scollview);
        coverImage = (ImageView) rootView.findViewById(R.id.img);
        titleText = (TextView) rootView.findViewById(R.id.detailTitle);
        webView = (InnerWebView) rootView.findViewById(R.id.detail_webview);

        for (int id : BUTTON_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // The cover is sized to screen width at 16:9. For example, a 1080-pixel-wide screen gives
        // 1080 by 607, since 1080*9/16 = 607.5 truncates to 607.
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        lp.width = screenSize.x;
        lp.height = screenSize.x * 9 / 16;
        coverImage.setLayoutParams(lp);

        setupTouchListener();

        webView.loadHtml(item.getContent());
        titleText.setText(item.getTitle());

        Glide.with(this).load(item.getCoverUrl()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.drawable.zixun_list_defpic)
                .error(R.drawable.zixun_list_defpic).into(coverImage);

        showLoading();
        request = new IndexRequest(this, REQUEST_ZIXUN_DETAIL, item.getId());
        request.start();
        Map<String, String> params = new ArrayMap<String, String>();
        params.put(EventStats.KEY_TOPIC_ID, "" + item.getId());
        params.put(EventStats.KEY_TOPIC_TITLE, item.getTitle());
        EventStats.reportEventWithParams(activity, EventStats.EVENT_READ_TOPIC, params);

    }

    @Override
    public void release() {
        CommonUtil.release(request);
    }

    /**
     * 顶部下拉时放大封面图，松手后恢复
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View arg0, MotionEvent arg1) {
                ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_MOVE:

                        // A drag starts only when the scroll view is at its very top. The first
                        // move there records the start Y, and later moves reuse it.
                        if (isDragging == false) {
                            if (scrollView.getScrollY() != 0) {
                                break;
                            }
                            touchStartY = arg1.getY();
                        }

                        // The finger distance is damped to 60 percent: a 200-pixel pull gives an
                        // offset of 120, so on a 1080-wide screen the cover becomes 1200 by 675.
                        int offset = (int) ((arg1.getY() - touchStartY) * 0.6);
                        // A pull above the start point leaves the cover alone and returns false,
                        // so the scroll view handles the move itself.
                        if (offset < 0) {
                            break;
                        }

                        isDragging = true;
                        lp.width = screenSize.x + offset;
                        lp.height = (screenSize.x + offset) * 9 / 16;
                        coverImage.setLayoutParams(lp);
                        // Returning true consumes the move, so the scroll view does not scroll
                        // while the cover is stretched.
                        return true;

                    // On release the flag resets and the cover animates back even if no stretch
                    // happened; the event is still passed on.
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        animateCoverBack();
                }

                return false;
            }

        });
    }

    private void animateCoverBack() {
        final ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        final float startWidth = coverImage.getLayoutParams().width;
        final float startHeight = coverImage.getLayoutParams().height;
        final float endWidth = screenSize.x;
        final float endHeight = screenSize.x * 9 / 16;

        ValueAnimator animator;
        // A 0-to-1 float over 200 ms drives a linear blend from the current size to the resting
        // size; at 0.5, a 1200-wide cover on a 1080 screen is 1140 wide.
        animator = ObjectAnimator.ofFloat(0, 1).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                float value = (Float) arg0.getAnimatedValue();
                lp.width = (int) (startWidth - (startWidth - endWidth) * value);
                lp.height = (int) (startHeight - (startHeight - endHeight) * value);
                coverImage.setLayoutParams(lp);
            }
        });
        animator.start();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_zixun_detail;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.zixunBack:
                finishActivity();
                break;
            case R.id.zixunHelper:
                CommonUtil.openQqService(activity);
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskComplete(short resultCode) {
        // resultCode is not examined, so every callback is treated as the detail reply.
        hideLoading();
        // Only a reply that carries an item replaces the shown content; otherwise the content from
        // SharedState stays.
        if (request.getItem() != null) {
            item = request.getItem();
            webView.loadHtml(item.getContent());
        }
    }
}
