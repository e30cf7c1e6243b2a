/*
 * Shows a fixed hint screen, sizes its image from the screen width and closes the host activity
 * two seconds after loading. The fragment is itself the delayed task, so the same instance is
 * posted in loadData and removed in onDestroyView.
 */
package com.belrefen.home.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.CommonUtil;
import com.ixberix.tiku.cfa.R;

public class DevelopingHintFragment extends BaseFragment implements Runnable {

    @Override
    protected int getLayoutId() {
        return R.layout.home_fm_hint_subject_developing;
    }

    @Override
    public void loadData() {
        super.loadData();
        ImageView iv = (ImageView) rootView.findViewById(R.id.home_hint_image);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // The height is the screen width minus 60 dp, scaled by 381/825. For example, width 1080
        // at density 3 gives 900 * 381 / 825 = 415 in integer division.
        layoutParams.height = ((int) (CommonUtil.getScreenSize(activity).x - 60 * AppEnvironment.density)) * 381 / 825;
        iv.requestLayout();
        rootView.postDelayed(this, 2000);
    }

    @Override
    public void run() {
        finishActivity();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // This drops the pending finish so it cannot fire after the view is gone.
            rootView.removeCallbacks(this);
        }
        super.onDestroyView();
    }
}
