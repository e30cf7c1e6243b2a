/*
 * A single button bound to a SubjectItem, showing the subject name. The button is enabled only for
 * subject id 26 when that item reports it can be used. A click forwards the bound item to
 * eventListener with EVENT_PATH_CLICK.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @description 学习路径 view
 */
public class StudyPathView extends AbsLinearLayout implements View.OnClickListener {

    public static final short EVENT_PATH_CLICK = 0x17;
    private Button pathButton;
    private SubjectItem pathItem;

    public StudyPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        pathButton = (Button) findViewById(R.id.tk_sp_btn_path);
        pathButton.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object obj) {
        if (obj == null || !(obj instanceof SubjectItem)) return;
        pathItem = (SubjectItem) obj;
        // Every other subject id disables the button whatever isCanUse returns.
        if (pathItem.getSubjectId() == 26) {
            pathButton.setEnabled(pathItem.isCanUse());
        } else {
            pathButton.setEnabled(false);
        }

        pathButton.setText(pathItem.getSubjectName());
    }

    @Override
    protected void release() {
        pathItem = null;
        // After release, initViews must run again before bindData, because pathButton is null.
        pathButton = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_sp_btn_path) {
            // Clicks are dropped until a listener is set and an item is bound.
            if (eventListener == null || pathItem == null) return;
            eventListener.onUIEvent(EVENT_PATH_CLICK, pathItem);
        }
    }
}
