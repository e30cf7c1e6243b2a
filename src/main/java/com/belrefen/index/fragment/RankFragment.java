/*
 * Shows two leaderboards, questions and notes, in a ViewFlipper switched by a RadioGroup, each
 * filled by its own RankTask. Only the question board loads at start; the note board loads the
 * first time its tab is checked. Each request id equals its board type, and onTaskComplete splits
 * the reported value with ApiResponse into a result type and that id to pick the board. A
 * successful result builds the board's adapter, adding a header for the user's own rank when the
 * task returns one.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.index.adapter.RankListAdapter;
import com.belrefen.index.data.SubjectInfo;
import com.belrefen.index.task.RankTask;
import com.belrefen.index.view.RankHeaderView;
import com.belrefen.media.R;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;

import java.util.List;

public class RankFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        RequestContext {

    public static final int TYPE_QUESTION = 100;
    public static final int TYPE_NOTE = 200;
    private RadioGroup tabGroup;
    private ViewFlipper flipper;

    private ListView questionList, noteList;
    private RankListAdapter questionAdapter, noteAdapter;
    private RankTask questionTask, noteTask;
    /**
     * Set while a board's request runs, so switching tabs does not start a second one; cleared
     * when any result for that board comes back.
     */
    private boolean questionLoading, noteLoading;
    /**
     * Each request id reuses its board type, so REQ_QUESTION is 100 and REQ_NOTE is 200, both
     * within short range.
     */
    private final static short REQ_QUESTION = TYPE_QUESTION;
    private final static short REQ_NOTE = TYPE_NOTE;
    private List<SubjectInfo> questions, notes;
    private SubjectInfo questionRank, noteRank;

    @Override
    public void loadData() {
        rootView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
        flipper = (ViewFlipper) rootView.findViewById(com.ixberix.tiku.cfa.R.id.idx_rank_flipper);
        questionList = (ListView) rootView.findViewById(com.ixberix.tiku.cfa.R.id.idx_rank_question_listview);
        noteList = (ListView) rootView.findViewById(com.ixberix.tiku.cfa.R.id.idx_rank_note_listview);
        tabGroup = (RadioGroup) rootView.findViewById(com.ixberix.tiku.cfa.R.id.idx_rank_group);
        tabGroup.setOnCheckedChangeListener(this);
        loadRank(REQ_QUESTION);
    }

    private void loadRank(short type) {
        showLoading();
        switch (type) {
            case REQ_QUESTION:
                questionLoading = true;
                questionTask = new RankTask(this, type, TYPE_QUESTION);
                questionTask.start();
                break;
            case REQ_NOTE:
                noteLoading = true;
                noteTask = new RankTask(this, type, TYPE_NOTE);
                noteTask.start();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                finishActivity();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case com.ixberix.tiku.cfa.R.id.idx_rank_question:
                flipper.setDisplayedChild(0);
                // A board loads only when it has no adapter and no running request, so a failed
                // load is tried again the next time its tab is checked.
                if (null == questionAdapter && !questionLoading) {
                    loadRank(REQ_QUESTION);
                }
                break;
            case com.ixberix.tiku.cfa.R.id.idx_rank_note:
                flipper.setDisplayedChild(1);
                if (null == noteAdapter && !noteLoading) {
                    loadRank(REQ_NOTE);
                }
                break;
        }
    }

    @Override
    public void onTaskComplete(short type) {
        hideLoading();
        // The completion value carries both a result type and the request id; both are decoded
        // before anything else.
        short resultType = ApiResponse.getType(type);
        short what = ApiResponse.getCode(type);
        // The loading flag is cleared for every outcome, so an error also allows a retry.
        if (what == REQ_QUESTION) {
            questionLoading = false;
        } else if (what == REQ_NOTE) {
            noteLoading = false;
        }
        switch (resultType) {
            case ApiResponse.TYPE_SUCCESS:
                if (what == REQ_QUESTION) {
                    questionRank = questionTask.selfRank;
                    questions = questionTask.rankList;
                    if (null != questionRank) {
                        // The header is added before setAdapter is called on the list.
                        questionList.addHeaderView(RankHeaderView.create(activity, questionRank, TYPE_QUESTION));
                    }
                    questionAdapter = new RankListAdapter(questions, TYPE_QUESTION);
                    questionList.setAdapter(questionAdapter);
                } else if (what == REQ_NOTE) {
                    noteRank = noteTask.selfRank;
                    notes = noteTask.rankList;
                    if (null != noteRank) {
                        noteList.addHeaderView(RankHeaderView.create(activity, noteRank, TYPE_NOTE));
                    }
                    noteAdapter = new RankListAdapter(notes, TYPE_NOTE);
                    noteList.setAdapter(noteAdapter);
                }
                break;
            // Both of these statuses show the network error toast. TYPE_SERVER_ERROR opens the account
            // screen instead.
            case ApiResponse.TYPE_NET_ERROR:
            case ApiResponse.TYPE_DATA_ERROR:
                showToast(R.string.gen_network_error);
                break;
            case ApiResponse.TYPE_SERVER_ERROR:
                // A server error opens the login page.
                AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                break;
        }

    }

    @Override
    public void release() {
        CommonUtil.release(questionTask, noteTask);
    }

    @Override
    protected int getLayoutId() {
        return com.ixberix.tiku.cfa.R.layout.idx_fm_rank;
    }
}
