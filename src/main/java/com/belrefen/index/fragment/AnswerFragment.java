/*
 * Lists answer entries fetched by AnswerListTask in a pull-to-refresh list and opens a QQ chat for
 * the tapped row. loadData builds the list, adapter and refresh listener over one shared answers
 * list, then starts the first load; each refresh calls loadAnswers again. onTaskComplete refills
 * the list on status 100 or shows the task's message otherwise, then toggles the empty view by
 * whether any answers remain.
 */
package com.belrefen.index.fragment;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppConstants;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.index.adapter.AnswerListAdapter;
import com.belrefen.index.data.AnswerItem;
import com.belrefen.index.task.AnswerListTask;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

import java.util.ArrayList;
import java.util.List;

public class AnswerFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        RequestContext {

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<AnswerItem> answers;
    /**
     * This request id is passed to the task and matched in onTaskComplete. A result carrying any
     * other id is shown as a network error.
     */
    private final short taskType = 11;

    private EmptyViewHelper listHelper;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private AnswerListAdapter adapter;
    private AnswerListTask loadTask;

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.idx_fm_body;
    }

    @Override
    public void loadData() {
        setTitle(R.string.answer_str_title);
        createIconLeft(com.belrefen.tiku.R.drawable.back).setOnClickListener(this);
        answers = new ArrayList<>();
        listHelper = new EmptyViewHelper();
        listHelper.bindList(pageRoot);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(1);
        listView = listHelper.getListView();
        adapter = new AnswerListAdapter(answers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadAnswers();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:// 返回
                activity.finish();
                break;
        }
    }

    private void loadAnswers() {
        refreshLayout.startRefreshing(activity);
        // The previous task, if there is one, has its callback detached before loadTask is
        // replaced by the new one, so onTaskComplete reads the newest request.
        if (loadTask != null) {
            loadTask.detachCallback();
        }
        loadTask = new AnswerListTask(this, taskType);
        loadTask.start();
    }

    @Override
    public void onTaskComplete(short type) {
        switch (type) {
            case taskType: {
                if (loadTask.getStatus() == 100) {
                    answers.clear();
                    answers.addAll(loadTask.getAnswers());
                    adapter.notifyDataSetChanged();
                } else
                    showToast(loadTask.getMessage());
                refreshLayout.setRefreshing(false);
                // Cleared after use, so the next loadAnswers skips the detach step.
                loadTask = null;
                break;
            }
            default:
                showToast(com.belrefen.media.R.string.gen_network_error);
                break;
        }
        // Runs for every result, errors included, so a failed first load shows the empty view
        // while a failed refresh keeps the answers already shown.
        listHelper.setVisible(answers.size() <= 0);
    }


    @Override
    public void release() {
        super.release();
        CommonUtil.release(loadTask);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String qqNumber = answers.get(position).getQqNumber();
        // A row without its own QQ number falls back to AppConstants.serviceQq, so a chat is
        // always opened.
        if (TextUtils.isEmpty(qqNumber)) {
            qqNumber = AppConstants.serviceQq;
        }
        //相应的QQ聊天
        CommonUtil.openQQChat(activity, qqNumber);
        EventStats.reportEvent(activity,EventStats.EVENT_Q_A);
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
        loadAnswers();
    }
}
