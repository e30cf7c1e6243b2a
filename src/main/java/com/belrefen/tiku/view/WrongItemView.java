/*
 * A tree row for a CatalogNode in the wrong-question book, showing its name, its marked count and
 * an open or closed icon. addChildren builds the whole subtree on each bind by inflating nested
 * WrongItemView rows, and it does so even for collapsed groups, which are only hidden. The
 * selected flag on each node holds the expansion state. Every nested row sends its clicks to this
 * top-level view, which flips the flag and sends event 138 for a node with children or 139 with
 * the node for a leaf.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.AppEnvironment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

/**
 * 错题集界面，知识体系的树形列表项
 */
public class WrongItemView extends AbsLinearLayout implements
        View.OnClickListener {
    private TextView titleText, countText;
    protected ImageView statusIcon;
    private LinearLayout container, childGroup;

    public WrongItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {

        statusIcon = (ImageView) findViewById(R.id.tk_record_tag);
        titleText = (TextView) findViewById(R.id.tk_record_title);
        countText = (TextView) findViewById(R.id.tk_record_num_text);
        container = (LinearLayout) findViewById(R.id.tk_record_container);
        container.setOnClickListener(this);
        childGroup = (LinearLayout) findViewById(R.id.tk_child_group);
    }

    @Override
    protected void bindData(Object obj) {
        CatalogNode node = (CatalogNode) obj;
        titleText.setText(node.getName());
        countText.setText(String.valueOf(node.getMarkedCount()));
        // The tag is how onClick finds the node behind the clicked row.
        container.setTag(node);
        if (node.isSelected()) {
            childGroup.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_exam_close);
        } else {
            childGroup.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_exam_open);
        }

        // Top-level children start at indent level 1.
        addChildren(node.getChildren(), childGroup, 1);
    }

    @Override
    protected void release() {
    }

    /**
     * 添加子节点
     *
     * @param level  当前子节点的缩进级别
     */
    private void addChildren(List<CatalogNode> items, LinearLayout parent,
                             int level) {
        // A null or empty list also clears the rows of the node shown before.
        parent.removeAllViews();
        if (null != items && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                CatalogNode node = items.get(i);

                // The inflated root must be a WrongItemView, otherwise the cast fails. It is not
                // bound through bindData, so initViews is called directly.
                View inflateView = LayoutInflater.from(context).inflate(
                        R.layout.tk_item_favor_or_wrong, null);
                // The layout root must be a WrongItemView, or this cast throws. Rows built here
                // skip bindData, so initViews is called directly.
                WrongItemView cell = (WrongItemView) inflateView;
                cell.initViews();
                cell.titleText.setText(node.getName());
                cell.countText.setText(String.valueOf(node.getMarkedCount()));
                // The left padding is density × (12 + level × 8): level 1 gives 20 dp and level 2
                // gives 28 dp. Each recursive call passes 2, so all deeper rows share the 28 dp
                // indent.
                cell.container.setPadding(
                        (int) (AppEnvironment.density * (12 + level * 8)), 0,
                        (int) (AppEnvironment.density * 12), 0);

                // The listener is this outer view rather than the cell, so every click in the tree
                // reaches this view's eventListener.
                cell.container.setOnClickListener(this);
                cell.container.setTag(node);
                LinearLayout childContainer = ((WrongItemView) inflateView).childGroup;
                if (node.isSelected()) {
                    childContainer.setVisibility(View.VISIBLE);
                    cell.statusIcon.setImageResource(R.drawable.ic_exam_close);
                } else {
                    childContainer.setVisibility(View.GONE);
                    cell.statusIcon.setImageResource(R.drawable.ic_exam_open);
                }

                List<CatalogNode> children = node.getChildren();
                if (null != children && children.size() >= 1) {
                    // The expand icon is shown only on nested rows that have children.
                    cell.statusIcon.setVisibility(View.VISIBLE);
                    // Children are built even when this node is collapsed; they are hidden by the
                    // GONE group, not skipped.
                    addChildren(children, childContainer, 2);
                } else {
                    cell.statusIcon.setVisibility(View.GONE);
                }

                parent.addView(inflateView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only container clicks are handled, and nested rows use the same id for their containers.
        if (R.id.tk_record_container == id) {
            Object obj = v.getTag();
            if (null == obj || !(obj instanceof CatalogNode)) {
                return;
            }

            CatalogNode node = (CatalogNode) obj;
            // 设置对应数据
            node.setSelected(!node.isSelected());

            if (null == eventListener) {
                return;
            }
            // 根据是否有子节点,进行不同的事件处理
            List<CatalogNode> children = node.getChildren();
            // A node without children counts as a leaf and opens its questions. A node with
            // children only needs the list refreshed.
            if (null == children || children.size() < 1) {
                // 显示对应的题目
                eventListener.onUIEvent((short) 139, node);
            } else {
                // 刷新界面即可
                eventListener.onUIEvent((short) 138);
            }
        }
    }

}
