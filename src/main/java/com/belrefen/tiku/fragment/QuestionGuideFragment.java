/*
 * Shows a floating overlay on the question screen in one of three modes, read from the static mode
 * when loadData runs. The guide mode shows a guide view that closes on tap and records that the
 * guide has been seen. The right and wrong modes show a result image that fades in and out over
 * 700 ms in onResume and then finish the activity.
 */
package com.belrefen.tiku.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.PrefUtil;
import com.belrefen.tiku.R;

/**
 * 做题界面的引导界面
 * 
 */
public class QuestionGuideFragment extends BaseFragment implements View.OnClickListener {

	private View guideView;
	private ImageView resultImage;

	private static final String TAG_FIRST_DOQ = "first_do_question";
	/** 普通引导图模式 */
	public static final int MODE_GUIDE = 0x1;
	/** 做对题模式 */
	public static final int MODE_RIGHT = 0x2;
	/** 做错题模式 */
	public static final int MODE_WRONG = 0x4;

	/** 由外部设置，播放对错动画 */
	public static int mode = MODE_GUIDE;

	@Override
	public void loadData() {
		guideView = rootView.findViewById(R.id.tk_question_guide);
		guideView.setOnClickListener(this);
		resultImage = (ImageView) rootView.findViewById(R.id.tk_result_img);
		// A mode value other than the three constants leaves both views as they were in the
		// layout.
		switch (mode) {
		case MODE_GUIDE:
			guideView.setVisibility(View.VISIBLE);
			break;
		case MODE_RIGHT:
			resultImage.setVisibility(View.VISIBLE);
			resultImage.setImageResource(R.drawable.tk_tips_result_right);
			break;
		case MODE_WRONG:
			resultImage.setVisibility(View.VISIBLE);
			resultImage.setImageResource(R.drawable.tk_tips_result_wrong);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mode == MODE_RIGHT || mode == MODE_WRONG) {
			animateResult();
		}

	}

	/** 播放对错logo */
	private void animateResult() {
		// The value runs from 0 to 700 over 700 ms, so it tracks elapsed milliseconds.
		ValueAnimator animator = ValueAnimator.ofInt(0, 700);
		animator.setDuration(700);
		animator.setRepeatCount(0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// Alpha rises from 0 to 1 over the first 200 ms, is left at 1 from 200 to 500, and
				// falls back to 0 after 500; for example, values 100 and 600 both give 0.5.
				if (value <= 200) {
					resultImage.setAlpha((value * 1.0f / 200));
				} else if (value > 500) {
					resultImage.setAlpha((700 - value) * 1.0f / 200);
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The overlay closes itself once the fade ends, without a tap.
				finishActivity();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Taps are ignored in the result modes, which close only through the animation.
		if (mode == MODE_GUIDE) {
			if (vid == R.id.tk_question_guide) {
				// Storing false makes isFirstDoQuestion return false from then on.
				PrefUtil.putBoolean(activity, TAG_FIRST_DOQ, false);
				finishActivity();
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_question_float;
	}

	/**
	 * 是否第一首次进入做题界面
	 */
	public static final boolean isFirstDoQuestion(Context ctx) {
		// This returns true until the guide has been tapped away once, because true is the default
		// when nothing is stored.
		return PrefUtil.getBoolean(ctx, TAG_FIRST_DOQ, true);
	}

}
