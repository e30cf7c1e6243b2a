/*
 * Shows the definition text of one knowledge point in a single TextView.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @Description 知识点列表视图
 */
public class TagItemView extends AbsLinearLayout {

    private TextView tagText;

    public TagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        tagText = (TextView) findViewById(R.id.tk_tag_content);
    }

    @Override
    protected void bindData(Object obj) {
        // Any object that is not a Question.KnowledgePoint makes this cast throw, and null fails
        // on the next line.
        Question.KnowledgePoint kwpt = (Question.KnowledgePoint) obj;
        tagText.setText(kwpt.getDefinition());
    }

    @Override
    protected void release() {

    }

}
