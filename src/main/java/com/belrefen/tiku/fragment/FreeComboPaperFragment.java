/*
 * Shows the user's free-combo papers as a paged list with swipe refresh, plus a button that sets
 * ExamState.currentCode to 161 and sends event 5. loadData builds the list and requests page 1
 * through HistoryPaperListTask. onTaskComplete routes each result by its request code. Row actions
 * from FreeComboPaperAdapter reach onUIEvent, which opens a paper's detail, jumps to its report,
 * or starts a redo. pageIndex is the shared paging state, and the dirty flag in the main ExamState
 * makes the next onResume reload from page 1.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.FreePaperAdapter;
import com.belrefen.tiku.exam.ExportPaperRequest;
import com.belrefen.tiku.exam.HistoryPaperListTask;
import com.belrefen.tiku.exam.RepeatExamRequest;
import com.belrefen.tiku.model.PracticeStats;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.RoundRectButton;

/**
 * 自由组卷首页
 */
public class FreeComboPaperFragment extends BaseTitleFragment implements
        SwipeRefreshLayout.OnRefreshListener, RequestContext, UIEventListener {

    /**
     * Action codes handled in onUIEvent, each arriving with exactly one PracticeStats argument.
     */
    public static final short ACTION_CONTINUE = 1;
    public static final short ACTION_REPORT = 2;
    public static final short ACTION_REDO = 3;


    /**
     * Request codes are matched against ApiResponse.getCode(whatTask) in onTaskComplete, so they
     * must stay distinct from each other.
     */
    private static final short REQUEST_PAPER_LIST = 100;
    private static final short REQUEST_PAPER_DETAIL = 101;
    private static final short REQUEST_EXAM_PAPER = 103;

    private EmptyViewHelper pageHelper;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private FreePaperAdapter paperAdapter;
    private RoundRectButton paperButton;

    private HistoryPaperListTask listTask;
    private ExportPaperRequest detailTask;
    private RepeatExamRequest paperTask;

    /**
     * Next page number to request, starting at 1. It only advances after a page comes back
     * non-empty: page 1 with items makes it 2, so the next non-reset load asks for page 2.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_free_combo_paper;
    }

    @Override
    public void loadData() {
        setTitle(R.string.tk_free_combo_paper);
        createBackButton();

        pageHelper = new EmptyViewHelper();
        // bindList has to run before getRefreshLayout and getListView below, because those read
        // views from the helper.
        pageHelper.bindList(pageRoot);

        refreshLayout = pageHelper.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);

        listView = pageHelper.getListView();

        paperAdapter = new FreePaperAdapter();
        // Setting this fragment as the listener is what routes row actions into onUIEvent.
        paperAdapter.setListener(this);
        listView.setAdapter(paperAdapter);

        paperButton = (RoundRectButton) pageRoot
                .findViewById(R.id.tk_free_combo_paper_btn);
        paperButton.setOnClickListener(this);
        paperButton.setBgColor(getResources().getColor(R.color.app_main_color));
        paperButton.setCorner(20);

        // loadPaperList uses refreshLayout, so this call has to stay after refreshLayout is
        // assigned above.
        loadPaperList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set after a redo request here, or after a paper is created in
        // FreeComboPaperNewFragment. It is cleared before reloading, so one change causes exactly
        // one reload.
        if (ExamState.getMain().dirty) { // 在这里处理更新
            ExamState.getMain().dirty = false;
            pageIndex = 1;
            loadPaperList();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_free_combo_paper_btn) {// 自由组卷
            ExamState.currentCode = 161;
            sendEvent((short) 5);
        } else if (id == R.id.gen_btn_topleft) {// 返回
            finishActivity();
        }
    }

    private void loadPaperList() {
        // The indicator started here is stopped in onTaskComplete by setRefreshing(false),
        // whatever the result type.
        refreshLayout.startRefreshing(activity);

        // Asks for 20 papers on page pageIndex. Each call replaces listTask, so onTaskComplete
        // reads the papers of the latest request.
        listTask = new HistoryPaperListTask(this, REQUEST_PAPER_LIST, 20,
                pageIndex);
        listTask.start();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction) {
        // Any other direction keeps pageIndex, so the load fetches the page after the last one
        // received.
        if (direction == 1) {// 刷新时从第一页开始
            pageIndex = 1;
        }
        loadPaperList();
    }

    @Override
    public void onTaskComplete(short whatTask) {
        short code = ApiResponse.getCode(whatTask);
        short type = ApiResponse.getType(whatTask);
        switch (code) {
            case REQUEST_PAPER_LIST:
                // The indicator stops for every result type of the list request, success or error.
                refreshLayout.setRefreshing(false);
                switch (type) {
                    case 0:
                        if (listTask.papers != null && listTask.papers.size() > 0) {
                            // Page 1 replaces the adapter's items and hides the empty view, and
                            // later pages are appended. An empty result leaves pageIndex
                            // unchanged, so the next load asks for the same page again.
                            if (pageIndex == 1) {
                                pageHelper.setVisible(false);
                                paperAdapter.setItems(listTask.papers);
                            } else {
                                paperAdapter.addItems(listTask.papers);
                            }
                            pageIndex++;
                            refreshLayout.setDirection(0);
                        } else {
                            refreshLayout.setDirection(1);
                        }
                        break;
                    case ApiResponse.TYPE_NET_ERROR:
                    case ApiResponse.TYPE_AUTH_ERROR:
                        // Only a failure on the first page clears the list and shows the no-paper
                        // placeholder. A failure on a later page keeps the rows already loaded,
                        // and the message is shown as a toast in both cases.
                        if (pageIndex == 1) {
                            paperAdapter.clearItems();
                            pageHelper.setContent(R.drawable.tk_no_paper, "");
                            pageHelper.setVisible(true);
                        }
                        showToast(listTask.message);
                        break;
                    default:
                        showError(listTask.message, type);
                        break;
                }
                break;
            case REQUEST_PAPER_DETAIL:
                hideLoading();
                switch (type) {
                    case 0:
                        // The continue and redo paths both set examType 20 before handing their
                        // items to loadQuestions, with this fragment as the callback.
                        ExamState.getMain().examType = 20;
                        ExamState.getMain().loadQuestions(detailTask.items,
                                this);
                        break;
                    default:
                        showError(detailTask.message, type);
                        break;
                }
                break;
            case REQUEST_EXAM_PAPER:// 重新考试
                hideLoading();
                switch (type) {
                    case 0:
                        ExamState.getMain().examType = 20;
                        ExamState.getMain().loadQuestions(paperTask.items, this);
                        break;
                    default:
                        showError(paperTask.message, type);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * TYPE_NET_ERROR shows the server message. TYPE_SERVER_ERROR shows the logout text and sends
     * event 100. Anything else shows the network error text.
     */
    private void showError(String msg, int type) {
        switch (type) {
            case ApiResponse.TYPE_NET_ERROR:
                showToast(msg);
                break;
            case ApiResponse.TYPE_SERVER_ERROR:
                showToast(R.string.gen_logout);
                sendEvent((short) 100);
                break;
            default:
                showToast(R.string.gen_network_error);
                break;
        }
    }

    @Override
    public void onUIEvent(short action, Object... headers) {
        // Events without exactly one argument, or whose argument is not a PracticeStats, are
        // dropped.
        if (headers == null || headers.length != 1)
            return;
        if (!(headers[0] instanceof PracticeStats))
            return;
        PracticeStats paper = (PracticeStats) headers[0];
        switch (action) {
            case ACTION_CONTINUE:// 查询试题详情
                showLoading();
                detailTask = new ExportPaperRequest(this, REQUEST_PAPER_DETAIL,
                        paper.getPdid(), 0);
                detailTask.start();
                break;
            // No request is made here. Pdid and label are written into the main ExamState, then
            // event 5 is sent with currentCode 7.
            case ACTION_REPORT:// 查看答案详情
                ExamState.getMain().examType = 2;
                ExamState.getMain().paperDataId = paper.getPdid();
                ExamState.getMain().paperTitle = paper.getLabel();
                ExamState.currentCode = 7;
                sendEvent((short) 5);
                break;
            case ACTION_REDO:// 重做
                showLoading();
                paperTask = new RepeatExamRequest(this, REQUEST_EXAM_PAPER,
                        paper.getPdid());
                paperTask.start();
                // dirty is set as soon as the redo request starts, not on success, so the next
                // onResume reloads page 1 even if the request fails.
                ExamState.getMain().dirty = true;
                break;
        }
    }

}
