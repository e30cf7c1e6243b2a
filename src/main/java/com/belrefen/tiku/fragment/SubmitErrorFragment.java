/*
 * Collects an error report for the main ExamState's currentQuestion: the user picks one of six
 * radio types, enters a description, and the submit button sends a CorrectRequest whose result
 * arrives in onTaskComplete. Success shows a toast and closes the screen; any other result shows
 * the request's message. The top-right cancel action hides the keyboard and closes.
 */
package com.belrefen.tiku.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.CorrectRequest;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

/**
 * 错题提交界面
 */
public class SubmitErrorFragment extends BaseTitleFragment implements RadioGroup.OnCheckedChangeListener, RequestContext {
    /** 错题提交任务 */
    private final static short SUBMIT_TASK = 1;

    /** 错题提交 */
    private CorrectRequest correctTask;

    /** 题目实体 */
    private Question question;

    /** 类型选择 */
    private RadioGroup typeGroup;

    /** 类型选中 */
    private int selectedType;

    /** 类型按钮 */
    private int[] typeButtons = {R.id.tk_err_btn1, R.id.tk_err_btn2, R.id.tk_err_btn3, R.id.tk_err_btn4,
            R.id.tk_err_btn5, R.id.tk_err_btn6};

    /** 描述 */
    private EditText descriptionEdit;

    /** 提交 */
    private Button submitButton;

    @Override
    public void loadData() {
        setTitleText(getString(R.string.tk_submit_err));
        // onClick treats gen_btn_topright as this cancel action.
        createTextAction(getString(R.string.gen_cancel)).setOnClickListener(this);

        typeGroup = (RadioGroup) pageRoot.findViewById(R.id.tk_err_group);
        typeGroup.setOnCheckedChangeListener(this);

        descriptionEdit = (EditText) pageRoot.findViewById(R.id.tk_err_edittext);
        submitButton = (Button) pageRoot.findViewById(R.id.tk_err_btn);
        submitButton.setOnClickListener(this);

        // 0 means no type chosen; onClick will not submit while it stays 0.
        selectedType = 0;
        question = ExamState.getMain().currentQuestion;
        // Without a current question the screen closes; this check runs last, after the listeners
        // are set.
        if (question == null) {
            finishActivity();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gen_btn_topright) {
            CommonUtil.hideKeyboard(activity);
            finishActivity();
        } else if (id == R.id.tk_err_btn) {
            // The type is checked before the description, and a description of only spaces counts
            // as empty after trim.
            if (selectedType == 0) {
                showToast(getString(R.string.tk_err_sel_type));
            } else {
                String desc = descriptionEdit.getText().toString().trim();
                if (TextUtils.isEmpty(desc)) {
                    showToast(getString(R.string.tk_err_input_desc));
                } else {
                    showLoading();
                    // The question id is passed in both of the first two positions, followed by
                    // the 1-based type and the description.
                    correctTask = new CorrectRequest(question.getQuestionId(), question.getQuestionId(), selectedType,
                            desc, this, SUBMIT_TASK);
                    correctTask.start();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_submit_error;
    }

    @Override
    public void release() {
        CommonUtil.release(correctTask);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // selectedType becomes the 1-based position of the checked id in typeButtons.
        int i = 0;
        for (; i < typeButtons.length; i++) {
            if (checkedId == typeButtons[i]) {
                break;
            }
        }
        // i starts at 0 and only grows, so this branch always runs: the third button gives type 3,
        // and an id matching no button, such as -1 when the group is cleared, leaves i at 6 and
        // gives 7.
        if (i >= 0) {
            selectedType = i + 1;
        }
    }

    @Override
    public void onTaskComplete(short status) {
        short code = ApiResponse.getCode(status);
        switch (code) {
            case SUBMIT_TASK:
                hideLoading();
                // A null correctTask skips all messages, though the loading indicator is already
                // hidden.
                if (correctTask != null) {
                    short type = ApiResponse.getType(status);
                    switch (type) {
                        case 0:
                            showToast(getString(R.string.tk_se_success));
                            finishActivity();
                            break;
                        default:
                            // 其他错误
                            showToast(correctTask.message);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
