/*
 * One row of the paper order list, showing either a parent paper order or one of its sub-orders. A
 * ViewFlipper switches between the two layouts. For a sub-order the row shows buttons chosen by
 * its status, and each button's click goes through PaperActionListener to the ActionListener set
 * by setViewEventListener, carrying the sub-order and an action code from MyOrderFragment.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.order.bean.PaperOrder;
import com.belrefen.order.bean.PaperSubOrder;
import com.belrefen.order.fragment.MyOrderFragment;
import com.belrefen.util.ui.swipe.ActionListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.belrefen.util.ui.view.RoundRectButton;
import com.ixberix.tiku.cfa.R;

public class PaperOrderItem extends AbsRelativeLayout {

    /**
     * Background colors for the report and redo buttons, applied once in initViews.
     */
    private static final int reportColor = 0xFFA4D077;
    private static final int redoColor = 0xFF88CDDD;

    public PaperOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaperOrderItem(Context context) {
        super(context);
    }

    private ViewFlipper flipper;
    private TextView parentTitle;
    private TextView parentPrice;
    private TextView sonTitle;
    private RoundRectButton reportButton;
    private RoundRectButton startButton;
    private ImageButton startImage;
    private ActionListener listener;

    public void setViewEventListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        flipper = (ViewFlipper) findViewById(R.id.od_flipper);
        parentTitle = (TextView) findViewById(R.id.od_parent_title);
        parentPrice = (TextView) findViewById(R.id.od_parent_price);
        sonTitle = (TextView) findViewById(R.id.od_son_title_text);
        reportButton = (RoundRectButton) findViewById(R.id.od_report_btn);
        startButton = (RoundRectButton) findViewById(R.id.od_start_btn);
        startImage = (ImageButton) findViewById(R.id.od_start_img);
        reportButton.setBgColor(reportColor);
        startButton.setBgColor(redoColor);
    }

    @Override
    protected void bindData(Object data) {
        // Any data that is not a PaperOrder is cast to PaperSubOrder, so only these two types may
        // be bound.
        if (data instanceof PaperOrder) {
            bindPaperOrder((PaperOrder) data);
        } else {
            bindPaperSubOrder((PaperSubOrder) data);
        }
    }

    private void bindPaperSubOrder(PaperSubOrder data) {
        // Child 1 holds the sub-order layout and child 0 the parent layout.
        flipper.setDisplayedChild(1);
        sonTitle.setText(data.getTitle());
        // All three controls are hidden first, so that binding a different status onto the same
        // row leaves none of the earlier ones showing.
        reportButton.setVisibility(GONE);
        startButton.setVisibility(GONE);
        startImage.setVisibility(GONE);
        Resources r = getContext().getResources();
        // Status 1 offers report and redo, status 0 offers continue, and any other value, such as
        // the -1 stored for a missing status, shows only the start image.
        if (data.getStatus() == 1) {
            reportButton.setVisibility(VISIBLE);
            startButton.setVisibility(VISIBLE);
            reportButton.setText(r.getString(com.belrefen.tiku.R.string.tk_report));
            startButton.setText(r.getString(com.belrefen.tiku.R.string.tk_redo));
            reportButton.setOnClickListener(new PaperActionListener(data, MyOrderFragment.ACTION_REPORT));
            startButton.setOnClickListener(new PaperActionListener(data, MyOrderFragment.ACTION_REDO));
        } else if (data.getStatus() == 0) {
            startButton.setVisibility(VISIBLE);
            startButton.setText(r.getString(com.belrefen.tiku.R.string.tk_continue));
            startButton.setOnClickListener(new PaperActionListener(data, MyOrderFragment.ACTION_CONTINUE));
        } else {
            startImage.setVisibility(VISIBLE);
            startImage.setOnClickListener(new PaperActionListener(data, MyOrderFragment.ACTION_START));
        }
    }

    private void bindPaperOrder(PaperOrder data) {
        flipper.setDisplayedChild(0);
        parentTitle.setText(data.getPaperTitle());
        // Price is shown with the yuan sign and Java's default double text, so 12.5 becomes ￥12.5
        // and 30 becomes ￥30.0.
        parentPrice.setText("￥" + data.getPrice());
    }

    @Override
    protected void initListeners() {

    }

    class PaperActionListener implements OnClickListener {

        private PaperSubOrder subOrder;
        private int action;

        public PaperActionListener(PaperSubOrder subOrder, int action) {
            this.subOrder = subOrder;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Without a listener the click is ignored; otherwise the sub-order rides on the
            // clicked view's tag, so the listener reads it from v.
            if (listener != null) {
                v.setTag(subOrder);
                listener.onAction(v, action);
            }
        }
    }

}
