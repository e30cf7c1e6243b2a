/*
 * Shows one knowledge tag of the main ExamState's currentQuestion, chosen by the static index that
 * show() stores before sending event 104. Tapping the close icon or the container backs out; the
 * similar button starts a LikeItemRequest for the question and the tag, and a non-empty result
 * backs up the main state, switches it to note mode with debugMode on, and sends event 130.
 * canGoBack turns debugMode off and releases the request.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.LikeItemRequest;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

import java.util.List;

/**
 * 标签详细显示界面
 */
public class TagDisplayFragment extends BaseFragment implements View.OnClickListener, RequestContext {
    /** 获取相似题 */
    private static final short REQUEST_SIMILAR = 100;

    /** 标签颜色1 */
    private static final int TAG_COLOR_ONE = 0xfff6b456;

    /** 标签颜色2 */
    private static final int TAG_COLOR_TWO = 0xffd8d8d8;

    /** 默认标签个数 */
    private static final int DEFAULT_COUNT = 4;

    /** 启动 */
    public static final void show(BaseFragment baseFragment, int index) {
        // The index is static and so shared across instances; it is set before the event that
        // opens the screen because loadData reads it.
        currentIndex = index;
        baseFragment.sendEvent((short) 104);
    }

    /** 标签选中下标 */
    private static int currentIndex;

    /** 显示标题 */
    private TextView titleView;

    /** 关闭 */
    private ImageView closeView;

    /** 相似任务 */
    private LikeItemRequest similarTask;

    /** 当前题目 */
    private Question question;

    /** 知识标签集合 */
    private List<Question.KnowledgePoint> knowledgePoints;

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_tag_display;
    }

    @Override
    public void loadData() {
        question = ExamState.getMain().currentQuestion;
        // On either early return no click listeners are attached and the title stays unset.
        if (question == null) {
            return;
        }
        knowledgePoints = question.getKnowledgePoints();
        if (knowledgePoints == null || knowledgePoints.size() == 0) {
            return;
        }

        // An out-of-range index falls back to the first tag, e.g. index 5 with 3 tags becomes 0.
        if (currentIndex < 0 || currentIndex >= knowledgePoints.size()) {
            currentIndex = 0;
        }

        titleView = (TextView) rootView.findViewById(R.id.tk_tag_title);
        closeView = (ImageView) rootView.findViewById(R.id.tk_tag_close);
        closeView.setOnClickListener(this);

        rootView.findViewById(R.id.tk_tag_container).setOnClickListener(this);
        rootView.findViewById(R.id.tk_tag_smilar_btn).setOnClickListener(this);
        
        titleView.setText(knowledgePoints.get(currentIndex).getTitle());

    }

    

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tk_tag_close) {
            if (canGoBack()) {
                finishActivity();
            }
        } else if (id == R.id.tk_tag_container) {
            if (canGoBack()) {
                finishActivity();
            }
        } else if (id == R.id.tk_tag_smilar_btn) {
            showLoading();
            Question.KnowledgePoint item = knowledgePoints.get(currentIndex);
            similarTask = new LikeItemRequest(this, REQUEST_SIMILAR, question.getQuestionId(), item.getKnowledgeId());
            similarTask.start();
        }
    }

    

    @Override
    public void onTaskComplete(short status) {

        // The whole status is compared to REQUEST_SIMILAR, without splitting it through
        // ApiResponse.getCode as the other screens do.
        switch (status) {
            case REQUEST_SIMILAR:
                hideLoading();
                if (similarTask.items != null && similarTask.items.size() > 0) {
                    // debugMode stays true until canGoBack resets it.
                    ExamState.debugMode = true;
                    // The backup is taken before the main state's status, examType and questions
                    // are overwritten.
                    ExamState.getMain().backupMain();
                    ExamState.getMain().status = QuestionFragment.STATE_NOTE;
                    ExamState.getMain().examType = -1;
                    ExamState.getMain().questions = similarTask.items;
                    sendEvent((short) 130);
                } else if ((similarTask.status == 104)
                        || (similarTask.status == 105)) {
                    // A request status of 104 or 105 gets the logout toast and event 100; any
                    // other failure shows the request's responseMessage.
                    showToast(R.string.gen_logout);
                    sendEvent((short) 100);
                } else {
                    showToast(similarTask.responseMessage);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean canGoBack() {
        ExamState.debugMode = false;
        CommonUtil.release(similarTask);
        return super.canGoBack();
    }
}
