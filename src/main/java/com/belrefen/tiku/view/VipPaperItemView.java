/*
 * A row for a PaperItem: its title and its price with a ￥ prefix. Paid papers show the order
 * button and hide the price; unpaid ones do the reverse. A click on the order button attaches the
 * bound paper to the button as its tag and hands the button to the ActionListener with action code
 * 1.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.util.ui.swipe.ActionListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class VipPaperItemView extends AbsRelativeLayout implements View.OnClickListener {

    private TextView nameText, priceText;
    private View orderButton;
    private PaperItem paper;
    private ActionListener listener;

    public VipPaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_order) {
            if (listener == null)
                return;
            // The tag is set at click time, so the listener reads the paper bound at that moment
            // from the view it receives.
            v.setTag(paper);
            listener.onAction(v, 1);
        }

    }

    @Override
    protected void initViews() {
        nameText = (TextView) findViewById(R.id.tv_paper_name);
        priceText = (TextView) findViewById(R.id.tv_paper_price);
        orderButton = findViewById(R.id.btn_order);
        orderButton.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object obj) {
        paper = (PaperItem) obj;
        nameText.setText(paper.title);
        priceText.setText("￥" + paper.price);
        // Only one of the order button and the price is visible at a time.
        if (paper.paid) {
            orderButton.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);
        } else {
            orderButton.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void release() {

    }

}
