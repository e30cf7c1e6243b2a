/*
 * Helper that binds to a layout holding a list, expandable list or grid under one shared id, plus
 * a SwipeRefreshLayout and an empty-state block with an image, text and button. One bind method
 * must run first: it looks up the views, styles the button and records the type, and setVisible
 * throws until then. Later calls show or hide the empty block, set its image and text, and show
 * the button only when it has text.
 */
package com.belrefen.common.base;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.R;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.util.ui.view.RoundRectButton;

/**
 * 当列表数据为空时候的提示信息封装类
 *
 */
public class EmptyViewHelper {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_LIST = 1;
    private static final int TYPE_EXPANDABLE = 2;
    /**
     * The type values are distinct bits, but they are only ever compared for equality.
     */
    private static final int TYPE_GRID = 4;

    private LinearLayout container;

    private SwipeRefreshLayout refreshLayout;
    private ImageView image;
    private TextView textView;
    private RoundRectButton button;

    private ListView listView;
    private ExpandableListView expandableListView;
    private GridView gridView;

    private int type = TYPE_NONE;

    public void bindList(View root) {
        // The same id is cast to a different view class in each bind method, so the bind method
        // called must match the view in the layout or the cast fails.
        listView = (ListView) root.findViewById(R.id.gen_empty_data_container);
        initViews(root);
        type = TYPE_LIST;
    }

    public void bindExpandable(View root) {
        expandableListView = (ExpandableListView) root.findViewById(R.id.gen_empty_data_container);
        initViews(root);
        type = TYPE_EXPANDABLE;
    }

    public void bindGrid(View root) {
        gridView = (GridView) root.findViewById(R.id.gen_empty_data_container);
        initViews(root);
        type = TYPE_GRID;
    }

    public void setVisible(boolean flag) {
        if (type == TYPE_NONE) {
            throw new IllegalArgumentException("Must init first");
        }
        // Only the empty-state block is toggled; the list, grid and refresh layout keep their own
        // visibility.
        container.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public ListView getListView() {
        return listView;
    }

    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setContent(int imageRes, String text) {
        // There is no type check here, unlike in setVisible, so calling before a bind throws a
        // NullPointerException.
        image.setImageResource(imageRes);
        textView.setText(text);
    }

    public void setButton(String text, View.OnClickListener listener) {
        // A null or empty text hides the button and leaves any earlier listener on it.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }

    private void initViews(View root) {
        Resources resources = root.getResources();
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.gen_empty_refresh_layout);
        container = (LinearLayout) root.findViewById(R.id.gen_empty_layout);
        image = (ImageView) root.findViewById(R.id.gen_empty_image);
        textView = (TextView) root.findViewById(R.id.gen_empty_text);
        button = (RoundRectButton) root.findViewById(R.id.gen_empty_button);
        // The button's default, pressed and disabled colors come from the library's color
        // resources, read through the root's resources.
        int gen_default = resources.getColor(R.color.gen_default);
        int gen_pressed = resources.getColor(R.color.gen_pressed);
        int gen_disable = resources.getColor(R.color.gen_disable);
        button.setColors(gen_default, gen_pressed, gen_disable);
        button.setCorner(6);
    }

}
