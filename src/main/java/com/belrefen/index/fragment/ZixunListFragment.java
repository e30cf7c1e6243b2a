/*
 * Paged news list. loadData binds the list and pull-to-refresh layout from EmptyViewHelper and
 * loads the first page through IndexRequest under code 291. In onTaskComplete, page 1 replaces the
 * adapter with a new one and later pages are appended. page advances only after a non-empty page.
 * Tapping an item opens its URL in WebViewActivity when it has one; otherwise the item is stored
 * in SharedState.openedZixun and the detail page opens and reads it from there.
 */
package com.belrefen.index.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.index.adapter.ZixunListAdapter;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.index.request.IndexRequest;
import com.belrefen.util.SharedState;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ZixunListFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, RequestContext {

    private static final short          REQUEST_ZIXUN_LIST = 291;

    private ZixunListAdapter            adapter;
    private SwipeRefreshLayout          refreshLayout;
    private ListView                    listView;
    private EmptyViewHelper             listHelper;

    /**
     * This list only feeds the adapter built in loadData; the first successful page swaps in a new
     * adapter built on the reply's list.
     */
    private List<ZixunItem>             items              = new ArrayList<ZixunItem>();
    /**
     * page is the next page to request: it stays 1 until a non-empty first page arrives and then
     * grows by one after each non-empty page.
     */
    private int                         page               = 1;

    private IndexRequest request;

    @Override
    public void loadData() {
        setTitle(R.string.exam_collection);
        createBackButton();
        createTextAction(com.belrefen.tiku.R.string.gen_helper).setOnClickListener(this);

        listHelper = new EmptyViewHelper();
        listHelper.bindList(pageRoot);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(0);
        listView = listHelper.getListView();
        adapter = new ZixunListAdapter(items);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        loadPage();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_zixun;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                finishActivity();
                break;
            case com.belrefen.media.R.id.gen_btn_topright:
                CommonUtil.openQqService(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void release() {
        CommonUtil.release(request);
    }

    private void loadPage() {
        if (request != null) {
            // Any earlier request has its callback detached before it is replaced by the new one
            // below.
            request.detachCallback();
        }
        // Code starts the spinner only for page 1, and only when a pull gesture has not already
        // started it.
        if (page == 1 && !refreshLayout.isRefreshing()) {
            refreshLayout.startRefreshing(activity);
        }
        request = new IndexRequest(this, REQUEST_ZIXUN_LIST, page);
        request.start();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        ZixunItem item = (ZixunItem) adapter.getItem(position);

        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            WebViewActivity.start(item.getUrl(), activity);
        } else {
            // The detail fragment reads the item from SharedState.openedZixun in its loadData, so
            // this must be set before the activity starts.
            SharedState.openedZixun = item;
            IndexActivity.start(activity, IndexActivity.INDEX_PAGE_ZIXUN_DETAIL);
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
        // Direction 1 restarts from page 1; any other direction loads the current page value,
        // which is the next page not yet loaded.
        if (direction == 1) {
            page = 1;
        }
        loadPage();
    }

    @Override
    public void onTaskComplete(short resultCode) {
        // The spinner stops on every callback, before the code is checked.
        refreshLayout.setRefreshing(false);
        if (resultCode == REQUEST_ZIXUN_LIST) {
            if (request.getStatus() == 100) {
                List<ZixunItem> tempItems = request.getItems();
                // An empty first page shows the empty view and keeps page at 1; an empty later
                // page changes nothing, so the next pull asks for the same page again.
                if (page == 1) {
                    if (tempItems != null && tempItems.size() > 0) {
                        adapter = new ZixunListAdapter(tempItems);
                        listView.setAdapter(adapter);
                        listHelper.setVisible(false);
                        page += 1;
                    } else {
                        listHelper.setVisible(true);
                    }
                } else {
                    if(tempItems != null&&tempItems.size()>0){
                        adapter.addItems(tempItems);
                        page += 1;
                    }
                }
            } else {
                // Any status other than 100 shows the server's ret text as a toast.
                showToast(request.getMessage());
            }
        }
    }

}
