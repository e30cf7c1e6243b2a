/*
 * Lists the categories from ExamState.groups with checkboxes in a content panel. The panel's top
 * margin starts at half the screen height and follows drags on DragView. Confirming joins the
 * checked icids into ExamState.selectedIcids. Tapping the surrounding layout unchecks every item
 * and closes without writing anything. DragListener and applyTopMargin share halfHeight as the
 * base margin that each drag is added to.
 */
package com.belrefen.tiku.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.KnowledgeAdapter;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.widget.DragView;
import com.belrefen.util.ui.view.RoundRectButton;

/**
 * Lets the user check items from ExamState.groups. On confirm, the checked icids go back as a
 * comma-separated string in ExamState.selectedIcids.
 */
public class FreeComboSelectIcidFragment extends BaseFragment implements
        View.OnClickListener {
    private ListView listView;
    private LinearLayout rootLayout;
    private DragView dragView;
    private View contentView;
    private RoundRectButton sureButton;

    private int halfHeight;// 屏幕高度的一半，拖动结束后为当前上边距

    private java.util.List<Category> items;

    @Override
    public void loadData() {
        listView = (ListView) rootView.findViewById(R.id.tk_fc_select_listview);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.tk_fc_layout);
        rootLayout.setOnClickListener(this);

        contentView = rootView.findViewById(R.id.tk_fc_content);
        dragView = (DragView) rootView.findViewById(R.id.tk_fc_drag);
        dragView.setDragTarget(rootLayout);
        dragView.setOnDragListener(new DragListener());

        sureButton = (RoundRectButton) rootView.findViewById(R.id.tk_fc_sure_btn);
        sureButton.setCorner(4);
        sureButton.setBgColor(0xFF54A5E7);
        sureButton.setOnClickListener(this);

        halfHeight = CommonUtil.getScreenSize(activity).y / 2;
        // The starting margin is applied before the items check, so the layout is set up even when
        // the screen closes at once.
        applyTopMargin(halfHeight, false);

        items = ExamState.getMain().groups;
        // With no categories to pick from, the screen closes straight away.
        if (items == null || items.size() == 0) {
            finishActivity();
            return;
        }
        KnowledgeAdapter adapter = new KnowledgeAdapter(items);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_free_combo_select_icid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_fc_layout) {
            // items is the same list object as ExamState.groups, which may be a cached list in
            // FreeComboPaperNewFragment. Clearing the flags here resets what that cache shows next
            // time, while confirming keeps the checks.
            for (Category item : items) {
                item.setChecked(false);
            }
            finishActivity();
        } else if (id == R.id.tk_fc_sure_btn) {
            StringBuffer sb = new StringBuffer();
            for (Category item : items) {
                if (item.isChecked()) {
                    sb.append(item.getIcid()).append(',');
                }
            }
            String selecteds = sb.toString();
            if (!TextUtils.isEmpty(selecteds)) {
                // Drops the trailing comma: checked icids 12 and 15 give "12,15," and then
                // "12,15". If nothing is checked, selectedIcids keeps its earlier value.
                ExamState.getMain().selectedIcids = selecteds.substring(0, selecteds.length() - 1);
            }
            finishActivity();
        }
    }

    class DragListener implements DragView.OnDragListener {
        private int lastStep = 0;

        @Override
        public void onDragStart(DragView dragView) {
        }

        @Override
        public void onDragMove(DragView dragView, int previousY) {
            // Re-lays out only when the offset crosses a 5-pixel step. For example, 12 and 14 are
            // both step 2, and 15 is step 3. Integer division makes every offset from -4 to 4 step
            // 0.
            int step = previousY / 5;
            if (lastStep != step) {
                lastStep = step;
                applyTopMargin(previousY, true);
            }
        }

        @Override
        public void onDragEnd(DragView dragView) {
            // Saves the final margin as the new base, so the next drag is measured from where the
            // panel stopped.
            halfHeight = ((LinearLayout.LayoutParams) contentView
                    .getLayoutParams()).topMargin;
        }

    }

    /**
     * 设置子View的上部分隔区域大小
     *
     * @param margin   距离
     * @param positive true表示在当前基准高度上相对增加，false表示绝对固定高度
     */
    private void applyTopMargin(int margin, boolean positive) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        // A relative call adds to the base. For example, halfHeight 960 and a drag offset of 100
        // give a top margin of 1060.
        lp.topMargin = positive ? margin + halfHeight : margin;
        contentView.setLayoutParams(lp);
    }

}
