package com.belrefen.index.fragment;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.util.SharedState;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

public class DetailFragment extends BaseTitleFragment implements RequestContext {

    private TextView detailText;

    @Override
    public void loadData() {
        createBackButton();
        // The title and text come from SharedState.openedSysMsg, which the opener must set before
        // starting this screen; a null value fails here.
        setTitleText(SharedState.openedSysMsg.getTitle());
        detailText = (TextView) pageRoot.findViewById(R.id.tvDetail);
        detailText.setText(SharedState.openedSysMsg.getSummary());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft: // 后退
                finishActivity();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.idx_fm_detail;
    }

    /**
     * This screen starts no requests, so results are ignored.
     */
    @Override
    public void onTaskComplete(short type) {

    }
}
