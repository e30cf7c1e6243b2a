package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.model.QuestionType;

import java.util.List;

/**
 * A horizontal row of equal-width type views. It keeps the selected type's getCode() value and
 * reports only actual changes.
 */
public class QuestionTypeContainer extends LinearLayout {

    protected Context context;
    
    private static final int TEXT_PADDING_DP = 12;
    
    private static final int BACKGROUND_COLOR = 0xfff6f6f6;
    
    private SparseIntArray typeColors;
    
    private int selectedType = 0;
    private OnItemChangeListener changeListener;
    
    public QuestionTypeContainer(Context context) {
        super(context);
        init(context);
    }
    
    public QuestionTypeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        
        typeColors = new SparseIntArray();
        // Colours are keyed by QuestionType.getCode(). Key 0 doubles as the fallback for unlisted
        // keys.
        typeColors.put(1, 0xff48b7ec);
        typeColors.put(2, 0xffd6b781);
        typeColors.put(3, 0xffec7265);
        typeColors.put(5, 0xff587f6c);
        typeColors.put(7, 0xffb6b2e7);
        typeColors.put(0, 0xff000000);
        
        setOrientation(HORIZONTAL);
        setBackgroundColor(BACKGROUND_COLOR);
        setPadding(0, CommonUtil.dp2px(context, TEXT_PADDING_DP), 0, 0);
    }
    
    /**
     * Only updates the field and redraws nothing. It affects which later click counts as a change.
     */
    public void setSelectedType(int type) {
        this.selectedType = type;
    }
    
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Existing views are removed first, so each call replaces the row. Null or empty input leaves
     * it empty.
     */
    public void setTypes(List<QuestionType> types) {
        
        removeAllViews();
        
        if (types != null && types.size() > 0) {
            
            int color;
            QuestionTypeView typeView;
            
            final int num = types.size();
            
            for (int i=0; i<num; i++) {
                QuestionType type = types.get(i);
                
                // unknown types fall back to the color stored under key 0
                color = typeColors.get(type.getCode(), typeColors.get(0));
                
                typeView = new QuestionTypeView(context);
                // The chosen colour is stored into the caller's QuestionType object through
                // setColor.
                type.setColor(color);
                typeView.setType(type);
                typeView.setOnClickListener(new TypeClickListener(type));
                
                // Zero width with weight 1 splits the row equally. Every item but the first gets a
                // 2 dp gap on its left.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f; 
                if (i > 0) params.leftMargin = CommonUtil.dp2px(context, 2);
                addView(typeView, params);
            }
        }
    }
    
    private class TypeClickListener implements OnClickListener {
        
        private QuestionType type;

        public TypeClickListener(QuestionType type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Clicking the already selected type does nothing. Since selectedType starts at 0, a
            // type whose getCode() is 0 fires nothing until another type has been chosen.
            if (selectedType != type.getCode()) {
                selectedType = type.getCode();
                if (changeListener != null) {
                    changeListener.onItemChange(QuestionTypeContainer.this, type);
                }
            }
        }
        
    }

    public interface OnItemChangeListener {
        public void onItemChange(QuestionTypeContainer container, QuestionType type);
    }

}
