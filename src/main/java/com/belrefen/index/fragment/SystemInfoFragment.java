/*
 * Shows system messages in a paged pull-to-refresh list loaded by SysMsgListRequest. page names
 * the next page to fetch: page 1 builds the adapter or shows the empty view, later pages are
 * appended, and page advances only on status 100. A refresh in direction 1 resets page to 1 and
 * reloads; any other direction fetches the next page. Tapping a message marks it read, records the
 * access, stores it in SharedState.openedSysMsg and opens the detail page.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.index.adapter.SystemInfoListAdapter;
import com.belrefen.index.data.AccessSysMsgRequest;
import com.belrefen.index.data.SysMsg;
import com.belrefen.index.data.SysMsgListRequest;
import com.belrefen.util.SharedState;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class SystemInfoFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RequestContext {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private SystemInfoListAdapter adapter;
    private EmptyViewHelper listHelper;
    private SysMsgListRequest loadTask;
    private int page = 1;// 开始展示加载第一页的数据
    /**
     * REQUEST_LIST is 1024 and REQUEST_DETAIL is 2048; only REQUEST_LIST results are handled.
     */
    private static final short REQUEST_LIST = 1024, REQUEST_DETAIL = REQUEST_LIST * 2;

    @Override
    public void loadData() {
        setTitle(R.string.sys_info);
        createBackButton();
        listHelper = new EmptyViewHelper();
        listHelper.bindList(pageRoot);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(0);
        refreshLayout.setOnRefreshListener(this);
        listView = listHelper.getListView();
        listView.setOnItemClickListener(this);
        showLoading();
        loadInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft: // 返回
                finishActivity();
                break;
        }
    }

    private void loadInfo() {
        // Each call replaces loadTask, so onTaskComplete reads the newest list request.
        loadTask = new SysMsgListRequest(this, REQUEST_LIST, page);
        loadTask.start();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_info;
    }

    @Override
    public void onTaskComplete(short type) {
        hideLoading();
        refreshLayout.setRefreshing(false);
        if (type == REQUEST_LIST) {
            List<SysMsg> msgs = loadTask.getMessages();
            // Page 1 rebuilds the adapter from the result; e.g. after two loaded pages (page now
            // 3), a refresh in direction 1 resets page to 1 and replaces the whole list.
            if (page == 1) {
                if (msgs != null && msgs.size() > 0) {
                    listHelper.setVisible(false);
                    adapter = new SystemInfoListAdapter(msgs);
                    listView.setAdapter(adapter);
                } else {
                    listHelper.setVisible(true);
                }
            } else {
                // Later pages are appended only when non-empty; an empty page still advances page
                // if the status is 100.
                if (msgs != null && msgs.size() > 0)
                    adapter.addItems(msgs);
            }
            if (loadTask.getStatus() != 100) {
                showToast(loadTask.getMessage());
            } else {
                page++;
            }
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
        if (direction == 1) {
            page = 1;
            loadInfo();
        } else {
            loadInfo();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SysMsg item = (SysMsg) adapter.getItem(position);
        // Opening an unread item marks it read and lowers the home message count by one, never
        // below zero.
        if (item.isUnread()) {
            //set read
            item.setUnread(false);
            adapter.notifyDataSetChanged();
            HomeData homeData = HomeDataHolder.getInstance().getHomeData(activity);
            if (homeData != null && homeData.getSystemMessageNum() > 0)
                homeData.setSystemMessageNum(homeData.getSystemMessageNum() - 1);
        }
        // This request records the access. Its result carries REQUEST_DETAIL and is ignored in
        // onTaskComplete.
        new AccessSysMsgRequest(this, REQUEST_DETAIL, item.getId()).start();
        SharedState.openedSysMsg = item;
        IndexActivity.start(activity, IndexActivity.INDEX_PAGE_SYS_MSG_DETAIL);
    }
}
