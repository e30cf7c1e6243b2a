/*
 * Shows the exercises for ExamState.getPractice().moduleIcid one topic per page in a
 * CustomViewPager, with a HomeworkTabView kept in step. A 5-column topic grid can replace the
 * pager. OnlyItemListTask, request code 176, loads the KnowledgeNode list. On success the same
 * list feeds the tab view, a HomeworkPagerAdapter and the grid adapter. Events from child views
 * arrive in onUIEvent. Going back releases the request and sets moduleIcid to -1.
 */
package com.belrefen.tiku.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrefen.common.adapter.RelativeListAdapter;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.HomeworkPagerAdapter;
import com.belrefen.tiku.exam.OnlyItemListTask;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.tiku.view.HomeworkTabView;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

public class HomeworkFragment extends BaseTitleFragment implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, RequestContext,
        UIEventListener {

    private CustomViewPager pager;
    private OnlyItemListTask homeworkTask;

    /**
     * Copied from moduleIcid and passed to OnlyItemListTask as its argument.
     */
    private int homeworkType;
    private List<KnowledgeNode> topics;
    private HomeworkTabView tabView;
    private GridView topicGrid;
    private ImageView expandButton;
    private RelativeListAdapter topicAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_homework_vp;
    }

    @Override
    public void loadData() {
        super.loadData();
        setTitle(R.string.tk_homework_title);
        createBackButton();

        pager = (CustomViewPager) pageRoot.findViewById(R.id.tk_vp_homework);
        pager.addOnPageChangeListener(this);

        tabView = (HomeworkTabView) pageRoot.findViewById(R.id.tk_tab_homework);
        tabView.setUIListener(this);

        // The grid, expand button and homework request are only set up when moduleIcid is 1 or more.
        homeworkType = ExamState.getPractice().moduleIcid;
        // Below 1, topicGrid, expandButton and topicAdapter stay null and no request is made.
        if (homeworkType >= 1) {
            topicGrid = (GridView) pageRoot.findViewById(R.id.tk_lv_topic);
            topicGrid.setOnItemClickListener(this);
            topicGrid.setNumColumns(5);
            topicGrid.setSelector(R.drawable.gen_bg_default);

            // topics is still null at this point. The grid gets the real list through setItems in
            // onTaskComplete.
            topicAdapter = new RelativeListAdapter<KnowledgeNode>(topics, R.layout.tk_item_homework_view);
            topicGrid.setAdapter(topicAdapter);

            expandButton = (ImageView) pageRoot.findViewById(R.id.tk_iv_expand_itemtopic_list);
            expandButton.setOnClickListener(this);
            showLoading();
            requestHomework();
        }
    }

    /**
     * 请求习题(vp)
     */
    private void requestHomework() {
        // 176 is the code onTaskComplete checks for this request.
        homeworkTask = new OnlyItemListTask(this, (short) 176,
                homeworkType);
        homeworkTask.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) {
            if (canGoBack()) {
                finishActivity();
            }
        } else if (id == R.id.tk_iv_expand_itemtopic_list) {
            toggleTopicList();
        }
    }

    private void toggleTopicList() {
        // There is nothing to toggle before topics arrive, or when the list is empty.
        if (topics == null || topics.size() < 1) {
            return;
        }
        // When the pager is showing, the grid replaces it and only the node at the pager's current
        // page is marked selected, so the grid highlights where the user is.
        if (pager.isShown()) {
            expandButton.setImageResource(R.drawable.tk_ic_homework_close);
            pager.setVisibility(View.GONE);
            topicGrid.setVisibility(View.VISIBLE);

            for (int i = 0; i < topics.size(); i++) {
                KnowledgeNode node = topics.get(i);
                if (i == pager.getCurrentItem()) {
                    node.selected = true;
                } else {
                    node.selected = false;
                }
            }
            topicAdapter.notifyDataSetChanged();
        } else {
            expandButton.setImageResource(R.drawable.tk_ic_homework_open);
            pager.setVisibility(View.VISIBLE);
            topicGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean canGoBack() {
        // Releases the request and sets moduleIcid to -1 before leaving. Always returns true.
        CommonUtil.releaseRequest(homeworkTask);
        ExamState.getPractice().moduleIcid = -1;
        return true;
    }

    @Override
    public void onUIEvent(short action, Object... body) {
        switch (action) {
            case 136:
                // The loading shown in loadData is hidden here, not in onTaskComplete.
                hideLoading();
                break;
            case 137:
                ExamState.getPractice().mockModule = 0;
                sendEvent((short) 137);
                break;
            case 204:// 跳转到指定题目
                // body[0] is cast to Integer with no check, so event 204 has to carry the target
                // page index.
                int pos = ((Integer) body[0]).intValue();
                pager.setCurrentItem(pos, false);
                expandButton.setImageResource(R.drawable.tk_ic_homework_open);
                pager.setVisibility(View.VISIBLE);
                topicGrid.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onTaskComplete(short whatTask) {
        short code = ApiResponse.getCode(whatTask);
        short type = ApiResponse.getType(whatTask);
        switch (code) {

            case 176:// 考点为单位的选择题模式（一页面多题目）
                // A result that arrives with no task set is ignored.
                if (null == homeworkTask) {
                    return;
                }
                switch (type) {
                    case 0:
                        // On success this returns before the toast. A null list also returns, but
                        // leaves the views unchanged.
                        topics = homeworkTask.getItems();
                        if (topics != null) {
                            tabView.setData(topics, 0);
                            HomeworkPagerAdapter adapter = new HomeworkPagerAdapter(
                                    getFragmentManager(), topics, this);
                            pager.setAdapter(adapter);
                            topicAdapter.setItems(topics);
                        }
                        return;
                    case ApiResponse.TYPE_SERVER_ERROR:
                        // A server error sends event 100 and then shows the task's message, and
                        // any other error only shows the message.
                        sendEvent((short) 100);
                        break;
                    default:
                        break;
                }
                showToast(homeworkTask.message);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tabView != null) {
            // Keeps the tab view's checked button on the page the pager lands on.
            tabView.setRadioButtonChecked(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        expandButton.setImageResource(R.drawable.tk_ic_homework_open);
        pager.setVisibility(View.VISIBLE);
        topicGrid.setVisibility(View.GONE);
        // Hides the grid and shows the pager at the tapped topic without animation.
        pager.setCurrentItem(position, false);
    }
}
