/*
 * ViewFlipper card that inflates its own layout and shows either a ranking or a sign-in entry,
 * chosen through setType. For sign-in, updateSignState shows the count, switches an inner flipper
 * and disables the view once signed.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.common.util.AppEnvironment;
import com.ixberix.tiku.cfa.R;

public class WingView extends ViewFlipper {

	public static final short TYPE_RANKING = 1;
	public static final short TYPE_SIGN = 2;
	private ImageView typeImage;
	private TextView typeTitle, signText;
	private ViewFlipper wingFlipper;

	public WingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public WingView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.home_wing, this);

		wingFlipper = (ViewFlipper) findViewById(R.id.wing_flipper);
		typeImage = (ImageView) findViewById(R.id.wing_type_img);
		typeTitle = (TextView) findViewById(R.id.wing_type_title);
		signText = (TextView) findViewById(R.id.wing_sign_text);

		// Rounded white badge with a 2-pixel outline in the app's main colour; the radius is 11 dp
		// scaled by AppEnvironment.density.
		GradientDrawable signTextBg = new GradientDrawable();
		Resources resources = getResources();
		signTextBg.setColor(resources.getColor(com.belrefen.media.R.color.white));
		signTextBg
				.setStroke(2, resources.getColor(com.belrefen.media.R.color.app_main_color));
		signTextBg.setCornerRadius((int) (11 * AppEnvironment.density));
		signText.setBackgroundDrawable(signTextBg);
	}

	public void setType(short type) {
		switch (type) {
		case TYPE_RANKING:
			typeImage.setImageResource(R.drawable.home_ranking_list);
			typeTitle.setText(R.string.home_ranking);
			break;
		case TYPE_SIGN:
			typeImage.setImageResource(R.drawable.home_sign);
			typeTitle.setTextColor(0xfffeb089);
			typeTitle.setText(R.string.home_signin);
			break;
		default:
			// Only TYPE_RANKING and TYPE_SIGN are accepted; any other value throws.
			throw new IllegalArgumentException("wrong type");
		}
	}

	public void updateSignState(int signCount, boolean hasSigned) {
		signText.setText("" + signCount);
		// Once signed the view is disabled; child 1 of the inner flipper stands for the signed
		// state, child 0 for the unsigned one.
		setEnabled(!hasSigned);
		wingFlipper.setDisplayedChild(hasSigned ? 1 : 0);
	}

}
