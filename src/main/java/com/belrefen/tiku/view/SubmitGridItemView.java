/*
 * One cell of the submit page: it shows the question number on a read-only OptionButton along with
 * a checked status. The status depends on two flags that bindData reads, so setShowAnswer and
 * setUndoAsWrong take effect only when set before binding. In answer mode the status comes from
 * the question's judgement. Otherwise it reflects whether the question has been answered in this
 * sitting.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.OptionButton;
import com.belrefen.util.ui.view.AbsRelativeLayout;

/**
 * 交卷页面中，用于表示题目信息的单元格
 */
public class SubmitGridItemView extends AbsRelativeLayout {

    private OptionButton optionButton;
    private boolean showAnswer;
    /**
     * When true, unanswered questions also show their judgement in answer mode rather than status
     * 0.
     */
    private boolean undoAsWrong = false;

    public SubmitGridItemView(Context context) {
        super(context);
    }

    public SubmitGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitGridItemView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public void setUndoAsWrong(boolean undoAsWrong) {
        this.undoAsWrong = undoAsWrong;
    }

    @Override
    protected void initViews() {
        optionButton = (OptionButton) findViewById(R.id.tk_item_option);
        // 禁止一切交互
        optionButton.setReadOnly(true);
    }

    @Override
    protected void bindData(Object obj) {
        // A null or non-Question object makes this cast or the next line throw.
        Question question = (Question) obj;
        // Indexes start at 0, so index 4 is shown as "5".
        optionButton.setText((question.getIndex() + 1) + "");

        // 显示答案
        if (showAnswer) {
            optionButton.setStatus(OptionButton.STATUS_SHOW_ANSWER);// 强制性质为只读
            // 判断是否是未作的单元格
            int correctType = 0;// 未作
            // 如果已经作过,或未作按错处理,则显示作题结果
            if (undoAsWrong || question.isAnswered()) {
                // In answer mode, unanswered cells keep status 0 unless undoAsWrong is set.
                // Otherwise getJudgement's value is passed straight to the button.
                correctType = question.getJudgement();
            }
            optionButton.setCheckedStatus(correctType);
        } else {
            // 强制性质为可选择
            optionButton.setStatus(OptionButton.STATUS_SHOW_DONE);
            int correctType;
            // In answering mode, an unanswered question gets 1. An answered one gets 2, or 0 if it
            // is previously answered.
            if (question.isAnswered()) {
                correctType = question.isPreviouslyAnswered() ? 0 : 2;
            } else {
                correctType = 1;
            }
            optionButton.setCheckedStatus(correctType);
        }
    }

    @Override
    protected void release() {

    }

}
