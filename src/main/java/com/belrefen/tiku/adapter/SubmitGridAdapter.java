/*
 * Shows questions as a grid of SubmitGridItemView cells. The two flags, showAnswer and
 * undoAsWrong, are copied into every cell at bind time along with its question and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.SubmitGridItemView;

import java.util.List;

/**
 * 交卷时显示的题目gridView适配器
 *
 */
public class SubmitGridAdapter extends BaseListAdapter<Question> {

    /**
     * Defaults to false, like undoAsWrong.
     */
    private boolean showAnswer;
    //是否是算未做题为错
    private boolean undoAsWrong = false;

    public SubmitGridAdapter(List<Question> questions) {
        super(questions);
    }

    /**
     * Both setters only store their flag, so the change reaches only cells bound afterwards; cells
     * already drawn keep the old setting until they are bound again.
     */
    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }
    public void setUndoAsWrong(boolean undoAsWrong) {
        this.undoAsWrong = undoAsWrong;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_submit_grid;
    }

    @Override
    protected void bindView(View convertView, int position) {
        final SubmitGridItemView item = (SubmitGridItemView) convertView;
        item.setShowAnswer(showAnswer);
        item.setUndoAsWrong(undoAsWrong);
        item.setData(items.get(position), position);
    }
}
