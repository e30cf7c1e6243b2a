/*
 * Shows a three-level KnowledgeNode tree: a title row for the bound node, second-level rows when
 * that node is selected, and third-level rows under each second-level row. bindData rebuilds all
 * rows on each call and sets every node's path to the list of titles from the bound node down to
 * itself. A click only flips the node's selected flag and tells eventListener: EVENT_TOGGLE for a
 * row with children, or EVENT_SELECT with the node for a leaf. The expansion state lives in the
 * nodes, so the rows change only when bindData runs again.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.AppEnvironment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *         模拟考试 view
 */

public class SimulationItemView extends AbsLinearLayout implements View.OnClickListener {

    //事件一级点击事件
    public static final short EVENT_TOGGLE = 204;
    //事件二级点击事件
    public static final short EVENT_SELECT = 205;
    //一级标题
    private TextView titleView;
    //二级布局容器
    private LinearLayout childContainer;
    //是点击的一级标题,它会决定二级显示的内容
    private KnowledgeNode selectedItem;
    //二级间隔
    private int secondMargin;
    //二级文字颜色
    private int secondTextColor;
    //基本ID
    private static final int CHILD_ID_BASE = 0xFF00;
    //grandchild基本ID
    private static final int GRANDCHILD_ID_BASE = 1044889;

    public SimulationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tk_tv_simulation_item_title);
        findViewById(R.id.tk_rl_first_click).setOnClickListener(this);
        childContainer = (LinearLayout) findViewById(R.id.tk_ll_simulation_second);
        // Converts 14 dp to pixels. At a density of 2.0 this gives 28 px, which is used as the top
        // and bottom padding of the child rows.
        secondMargin = (int) (14 * AppEnvironment.density);
        secondTextColor = getResources().getColor(R.color.gen_txt_normal_content);
    }

    @Override
    protected void bindData(Object obj) {
        // A null or foreign object leaves the view showing whatever it was bound to before.
        if (obj == null || !(obj instanceof KnowledgeNode)) return;
        selectedItem = (KnowledgeNode) obj;
        titleView.setText(selectedItem.getTitle());
        // The bound node's path holds only its own title; second-level nodes get two titles and
        // third-level nodes get three.
        List<String> parentPath = new ArrayList<>();
        parentPath.add(selectedItem.getTitle());
        selectedItem.path = parentPath;
        if (selectedItem.isSelected()) {
            childContainer.setVisibility(VISIBLE);
            List<KnowledgeNode> secondList = selectedItem.getChildren();
            // The view is reused across bindings, so old second-level rows are cleared before
            // rebuilding, also for a node without children.
            childContainer.removeAllViews();
            // A selected node without children ends up with a visible but empty container.
            if (secondList == null) return;
            // This one LayoutParams object is shared by every second-level and third-level text
            // view. The bottomMargin of 1 set in the inner loop therefore applies to all of them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < secondList.size(); i++) {
                KnowledgeNode second = secondList.get(i);
                List<String> childPath = new ArrayList<>();
                childPath.add(selectedItem.getTitle());
                childPath.add(second.getTitle());
                second.path = childPath;
                LinearLayout secondView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tk_item_simulation_child, null);
                TextView textView = (TextView) secondView.findViewById(R.id.tk_tv_simulation_second_title);
                // Second-level ids start at 0xFF00 (65280), which is below GRANDCHILD_ID_BASE.
                // onClick relies on that gap to tell second-level rows from third-level ones.
                textView.setId(CHILD_ID_BASE + i);
                textView.setTag(second);
                textView.setOnClickListener(this);
                textView.setText(second.getTitle());
                // A 30 dp left padding here, against 40 dp for third-level rows, produces the
                // visible indentation.
                textView.setPadding((int) (30 * AppEnvironment.density), secondMargin, (int) (20 * AppEnvironment.density), secondMargin);
                textView.setTextSize(14);
                textView.setTextColor(secondTextColor);
                textView.setBackgroundResource(R.drawable.gen_bg_default_white);
                LinearLayout thirdContainer = (LinearLayout) secondView.findViewById(R.id.tk_ll_simulation_third);
                // The inflated layout is new on each pass; clearing it keeps the container empty
                // for nodes that have no third level.
                thirdContainer.removeAllViews();
                if (second.isSelected()) {
                    thirdContainer.setVisibility(VISIBLE);
                } else {
                    thirdContainer.setVisibility(GONE);
                }
                List<KnowledgeNode> thirdList = second.getChildren();
                //如果有三级
                if (thirdList != null && thirdList.size() > 0) {
                    // Rows with children get the open icon; leaves get the next icon, the same
                    // icon third-level rows use.
                    setIcon(textView, R.drawable.tk_ic_simulation_open);
                    for (int j = 0; j < thirdList.size(); j++) {
                        KnowledgeNode third = thirdList.get(j);
                        List<String> grandChildPath = new ArrayList<>();
                        grandChildPath.add(selectedItem.getTitle());
                        grandChildPath.add(second.getTitle());
                        grandChildPath.add(third.getTitle());
                        third.path = grandChildPath;
                        TextView tv = new TextView(context);
                        // Third-level ids start at GRANDCHILD_ID_BASE + j and repeat across
                        // different second-level groups, so onClick identifies the node by the
                        // tag, not by the id.
                        tv.setId(GRANDCHILD_ID_BASE + j);
                        tv.setTag(third);
                        tv.setOnClickListener(this);
                        tv.setText(third.getTitle());
                        tv.setPadding((int) (40 * AppEnvironment.density), secondMargin, (int) (20 * AppEnvironment.density), secondMargin);
                        tv.setTextSize(14);
                        tv.setTextColor(secondTextColor);
                        setIcon(tv, R.drawable.tk_ic_simulation_next);
                        tv.setBackgroundResource(R.drawable.gen_bg_default_white);
                        layoutParams.bottomMargin = 1;
                        tv.setLayoutParams(layoutParams);
                        thirdContainer.addView(tv);
                    }
                } else {
                    setIcon(textView, R.drawable.tk_ic_simulation_next);
                }
                textView.setLayoutParams(layoutParams);
                childContainer.addView(secondView);
            }
        } else {
            childContainer.setVisibility(GONE);
        }
    }

    @Override
    protected void release() {
        selectedItem = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The title row toggles the bound node itself and sends its title as the payload.
        if (id == R.id.tk_rl_first_click) {
            selectedItem.setSelected(!selectedItem.isSelected());
            if (null != eventListener) {
                eventListener.onUIEvent(EVENT_TOGGLE, selectedItem.getTitle());
            }
        } else {
            Object object = v.getTag();
            if (object == null || !(object instanceof KnowledgeNode)) return;
            KnowledgeNode tagItem = (KnowledgeNode) object;
            // The flag is flipped even when no listener is set.
            tagItem.setSelected(!tagItem.isSelected());
            if (eventListener != null) {
                //如果是二级
                if (id < GRANDCHILD_ID_BASE) {
                    // A second-level row with children counts as an expand toggle and sends
                    // EVENT_TOGGLE without a payload.
                    List<KnowledgeNode> thirdChild = tagItem.getChildren();
                    //如果有三级,那就是展开
                    if (thirdChild != null && thirdChild.size() > 0) {
                        eventListener.onUIEvent(EVENT_TOGGLE);
                    } else {
                        //如果没有三级,那就可以点击开始做题了
                        eventListener.onUIEvent(EVENT_SELECT, tagItem);
                    }
                } else {
                    //三级视图
                    eventListener.onUIEvent(EVENT_SELECT, tagItem);
                }
            }
        }
    }

    /**
     * 根据当前二级,设置图标
     */
    private void setIcon(TextView second, int iconId) {
        if (second == null) {
            return;
        }
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // the drawable's minimum size first. The padding of 12 is in raw pixels.
        Drawable end = ContextCompat.getDrawable(context, iconId);
        end.setBounds(0, 0, end.getMinimumWidth(), end.getMinimumHeight());
        second.setCompoundDrawablePadding(12);
        second.setCompoundDrawables(null, null, end, null);
    }
}
