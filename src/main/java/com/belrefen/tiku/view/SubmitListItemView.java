/*
 * One section of the submit page: a title naming the question type, above a grid of question cells
 * supplied by SubmitGridAdapter. bind fills the section and creates a new adapter on every call,
 * because bindData does nothing here. Clicking a cell stores that question's index in ExamState's
 * main instance and sends event 129 to eventListener.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

/**
 * 交卷页面主体 列表项控件
 */
public class SubmitListItemView extends AbsLinearLayout implements
        AdapterView.OnItemClickListener {

    private TextView titleText;
    private ScrollLessGridView gridView;
    /**
     * Kept so that onItemClick can map a grid position back to its Question.
     */
    private List<Question> items;

    public SubmitListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubmitListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitListItemView(Context context) {
        super(context);
    }

    /**
     * bind is called directly rather than through bindData, so the first call runs initViews itself
     * to create the title and grid.
     */
    public void bind(List<Question> items, int type) {

        if (!initialized) {
            initViews();
            initialized = true;
        }

        this.items = items;
        // The type code is converted to display text through InfoCache.
        titleText.setText(InfoCache.getTypeName(type));

        // 对应的适配器对象
        SubmitGridAdapter gridAdapter = new SubmitGridAdapter(this.items);

        // Replacing the adapter on each bind drops any cells left over from an earlier list.
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 记录点击题目的序号并发出事件
        Question question = items.get(position);
        // The question's own index, not the grid position, is stored, because the grid shows only
        // this type's questions.
        ExamState.getMain().index = question.getIndex();
        if (null != eventListener) {
            // The event carries no data; the chosen index is left in ExamState's main instance.
            eventListener.onUIEvent((short) 129);
        }
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tk_question_type_text);
        gridView = (ScrollLessGridView) findViewById(R.id.tk_item_grid);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void bindData(Object obj) {

    }

    @Override
    protected void release() {

    }

}
