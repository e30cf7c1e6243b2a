/*
 * Collects the settings for a new free-combo paper: name, category, knowledge points, question
 * count, difficulty and time limit. It then sends them in a CreateExamPaperRequest. Choosing a
 * knowledge option other than the first opens a picker through event 107, with ExamState.groups as
 * its input. The picker's choice comes back through ExamState.selectedIcids and is read in
 * onResume. Knowledge lists are fetched with FirstCateRequest and cached per category id. After a
 * paper is created, its questions are put into the main ExamState, event 5 is sent, and the screen
 * finishes itself 512 ms later through run().
 */
package com.belrefen.tiku.fragment;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.exam.CreateExamPaperRequest;
import com.belrefen.tiku.exam.FirstCateRequest;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.tiku.widget.ComboGroup;
import com.belrefen.tiku.widget.MarkedSeekBar;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.view.RoundRectButton;

import java.util.List;

/**
 * 自由组卷
 */
public class FreeComboPaperNewFragment extends BaseTitleFragment implements
        ComboGroup.OnSelectedChangedListener, MarkedSeekBar.OnProgressChangedListener, RequestContext, Runnable {

    public final static int FLAG_DEFAULT = 1 << 10;

    /**
     * Compared with ApiResponse.getCode(whatTask) in onTaskComplete, so these two codes must differ.
     */
    private static final short REQUEST_CREATE_PAPER = 18;
    private static final short REQUEST_KNOWLEDGE = 19;

    private EditText nameEdit;
    private RoundRectButton createButton;
    private MarkedSeekBar questionSeekBar;

    private ComboGroup typeGroup;
    private ComboGroup knowledgeGroup;
    private MarkedSeekBar difficultySeekBar;
    private MarkedSeekBar timeSeekBar;

    /**
     * Holds at most the first three modules. Its indexes match the positions in typeGroup, which
     * onSelectedChanged relies on.
     */
    private ModuleInfo[] categories;

    /**
     * Icid of the chosen category, starting with the first one. It stays 0 if there are no
     * categories.
     */
    private int selectedCategoryId;
    /**
     * Starts as today's date in yyyy-MM-dd. It is shown as the hint and used as the name when the
     * text field is left blank.
     */
    private String paperName;
    /**
     * True while a knowledge option other than the first is chosen. onResume only picks up the
     * picker's result while this is set.
     */
    private boolean knowledgeSelected;

    /**
     * These defaults are also passed to the seek bars as their starting progress, so the form and
     * the fields agree before any drag.
     */
    private int questionCount = 15;
    private int timeLimit = 30;
    private int difficulty = 0;
    /**
     * Empty while the first knowledge option is chosen. Otherwise it holds the comma-separated ids
     * returned through ExamState.selectedIcids.
     */
    private String knowledgeIds = "";
    /**
     * Knowledge lists keyed by category icid, so switching back to a category skips the request.
     */
    private SparseArray<List<Category>> knowledgeCache = new SparseArray<List<Category>>();

    private CreateExamPaperRequest createTask;
    private FirstCateRequest knowledgeTask;

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_free_combo_paper_new;
    }

    @Override
    public void loadData() {
        setTitle(R.string.tk_free_combo_paper);
        createBackButton();

        // 最多取前三个分类
        if (ExamState.getMain().modules != null && ExamState.getMain().modules.length > 3) {
            categories = new ModuleInfo[3];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = ExamState.getMain().modules[i];
            }
        } else {
            categories = ExamState.getMain().modules;
        }

        paperName = CommonUtil.formatDate(System.currentTimeMillis() / 1000,
                "yyyy-MM-dd");

        nameEdit = (EditText) pageRoot
                .findViewById(R.id.tk_fcp_name_edit_text);
        nameEdit.setHint(paperName);

        createButton = (RoundRectButton) pageRoot
                .findViewById(R.id.tk_free_combo_paper_new_btn);
        createButton.setOnClickListener(this);
        createButton.setBgColor(getResources().getColor(R.color.app_main_color));
        createButton.setCorner(20);

        questionSeekBar = (MarkedSeekBar) pageRoot
                .findViewById(R.id.tk_fcp_seek_bar);
        // Question count runs from 1 to 60, with ticks at 5, 10, 20 and 30, starting at 15.
        questionSeekBar.setRange(1, 60).setDotRadius(3).setLineWidth(2)
                .setShowTip(true).setCurrentProgress(questionCount).setTicks(
                new int[]{5, 10, 20, 30}, null).setShowEndLabels(true)
                .relayout();
        questionSeekBar.setOnProgressChangedListener(this);

        typeGroup = (ComboGroup) pageRoot
                .findViewById(R.id.tk_fcp_type_group);
        typeGroup.setOnSelectedChangedListener(this);

        if (categories != null && categories.length > 0) {
            selectedCategoryId = categories[0].getIcid();
            String[] titles = new String[categories.length];
            for (int i = 0; i < categories.length; i++) {
                titles[i] = categories[i].getTitle();
            }
            typeGroup.setTexts(titles);
        }

        knowledgeGroup = (ComboGroup) pageRoot
                .findViewById(R.id.tk_fcp_subjuect_group);
        knowledgeGroup.setTexts(getResources().getStringArray(
                R.array.tk_fcp_knowledges));
        knowledgeGroup.setOnSelectedChangedListener(this);

        difficultySeekBar = (MarkedSeekBar) pageRoot
                .findViewById(R.id.tk_fcp_difficulty_seek_bar);
        // Difficulty runs from 0 to 3, with a tick at each value labelled from the
        // tk_fcp_difficulty array and no end labels.
        difficultySeekBar.setRange(0, 3).setDotRadius(3).setLineWidth(2)
                .setShowTip(false).setCurrentProgress(difficulty).setTicks(
                new int[]{0, 1, 2, 3},
                getResources().getStringArray(R.array.tk_fcp_difficulty))
                .setShowEndLabels(false).relayout();
        difficultySeekBar.setOnProgressChangedListener(this);

        timeSeekBar = (MarkedSeekBar) pageRoot
                .findViewById(R.id.tk_fcp_time_seek_bar);
        // Time limit runs from 1 to 90, with ticks at 8, 15, 30 and 45, starting at 30.
        timeSeekBar.setRange(1, 90).setDotRadius(3).setLineWidth(2)
                .setShowTip(true).setCurrentProgress(timeLimit).setTicks(
                new int[]{8, 15, 30, 45}, null).setShowEndLabels(true)
                .relayout();
        timeSeekBar.setOnProgressChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The picker screen hands back ids through ExamState.selectedIcids, e.g. "12,15". It only
        // writes when something was checked, so otherwise the previous value is read here again.
        if (knowledgeSelected) {
            knowledgeIds = ExamState.getMain().selectedIcids;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_free_combo_paper_new_btn) {// 生成试卷
            // A blank or whitespace-only entry keeps the previous paperName, which is the date or
            // the last name typed.
            String name = nameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                paperName = name;
            }
            showLoading();
            // Question count and difficulty go as strings and the time limit as an int. With the
            // defaults that is "15", "0" and 30, and knowledgeIds is empty.
            createTask = new CreateExamPaperRequest(this,
                    REQUEST_CREATE_PAPER, paperName, selectedCategoryId,
                    knowledgeIds, "" + questionCount, "" + difficulty,
                    timeLimit);
            createTask.start();
        } else if (id == R.id.gen_btn_topleft) {// 返回
            finishActivity();
        }
    }

    @Override
    public void onProgressChanged(MarkedSeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only drags by the user update the fields here. onProgressSelected below updates them
        // whatever the source.
        if (!fromUser)
            return;
        if (seekBar == questionSeekBar) {
            questionCount = progress;
        } else if (seekBar == difficultySeekBar) {
            difficulty = progress;
        } else if (seekBar == timeSeekBar) {
            timeLimit = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(MarkedSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(MarkedSeekBar seekBar) {
    }

    @Override
    public void onProgressSelected(MarkedSeekBar seekBar, int progress) {
        if (seekBar == questionSeekBar) {
            questionCount = progress;
        } else if (seekBar == difficultySeekBar) {
            difficulty = progress;
        } else if (seekBar == timeSeekBar) {
            timeLimit = progress;
        }
    }

    @Override
    public void onSelectedChanged(ComboGroup group, int position) {
        if (group == typeGroup) {
            // The knowledge ids belong to the old category, so the knowledge choice goes back to
            // the first option and the ids are cleared.
            selectedCategoryId = categories[position].getIcid();
            knowledgeGroup.setSelection(0);
            knowledgeIds = "";
        } else if (group == knowledgeGroup) {
            if (position == 0) {
                knowledgeIds = "";
                knowledgeSelected = false;
            } else {
                knowledgeSelected = true;
                // A cached non-empty list opens the picker at once via event 107. Otherwise the
                // list is fetched first and the picker opens from onTaskComplete.
                if (knowledgeCache.get(selectedCategoryId) != null
                        && knowledgeCache.get(selectedCategoryId).size() > 0) {
                    ExamState.getMain().groups = knowledgeCache.get(selectedCategoryId);
                    sendEvent((short) 107);
                } else {
                    showLoading();
                    knowledgeTask = new FirstCateRequest(this, REQUEST_KNOWLEDGE, selectedCategoryId);
                    knowledgeTask.start();
                }
            }
        }
    }

    @Override
    public void onTaskComplete(short whatTask) {
        // Loading is hidden once for any result, since both requests call showLoading before they
        // start.
        hideLoading();
        short code = ApiResponse.getCode(whatTask);
        short type = ApiResponse.getType(whatTask);
        switch (code) {
            case REQUEST_CREATE_PAPER:
                switch (type) {
                    case 0:
                        ExamState.getMain().examType = 20;
                        // Questions, currentCode and status are all written into ExamState before
                        // event 5 is sent.
                        ExamState.getMain().questions = createTask.items;
                        ExamState.currentCode = 103;
                        ExamState.getMain().status = QuestionFragment.STATE_RECORD;
                        sendEvent((short) 5);

                        ExamState.getMain().dirty = true;
                        // Closes the screen through run() after 512 ms. onDestroyView removes this
                        // callback if the view goes away first.
                        pageRoot.postDelayed(this, 512);
                        break;
                    case ApiResponse.TYPE_NET_ERROR:
                    case ApiResponse.TYPE_AUTH_ERROR:
                        showToast(createTask.message);
                        break;
                    case ApiResponse.TYPE_SERVER_ERROR:
                        showToast(R.string.gen_logout);
                        sendEvent((short) 100);
                        break;
                    default:
                        showToast(R.string.gen_network_error);
                        break;
                }
                break;
            case REQUEST_KNOWLEDGE:
                switch (type) {
                    case 0:
                        // Only successful lists are cached. An empty list is stored too, but
                        // onSelectedChanged requires a non-empty one, so that category is
                        // requested again next time.
                        knowledgeCache.put(selectedCategoryId, knowledgeTask.cateList);
                        ExamState.getMain().groups = knowledgeTask.cateList;
                        sendEvent((short) 107);
                        break;
                    case ApiResponse.TYPE_NET_ERROR:
                        showToast(knowledgeTask.message);
                        break;
                    case ApiResponse.TYPE_SERVER_ERROR:
                        showToast(R.string.gen_logout);
                        sendEvent((short) 100);
                        break;
                    default:
                        showToast(R.string.gen_network_error);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        finishActivity();
    }

    @Override
    public void onDestroyView() {
        // Cancels the delayed run() posted after creation, so finishActivity is not called once
        // the view is gone.
        if (pageRoot != null) {
            pageRoot.removeCallbacks(this);
        }
        super.onDestroyView();
    }

}
