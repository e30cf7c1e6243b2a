/*
 * Draws a round label for either a Question or a KnowledgeNode on a white oval. The stroke and
 * text are in the app main color when the item is checked or selected, otherwise in the normal
 * stroke and content colors. A Question shows a number cut from its material, and a KnowledgeNode
 * shows its title.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsRelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberCircleItemView extends AbsRelativeLayout {

	private TextView titleView;

	private static final int NORMAL_STROKE_COLOR = 0xFFD5D6D6;

	public NumberCircleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tk_tv_item_title);
	}

	@Override
	protected void bindData(Object data) {
		// Null data leaves the previous content. Any other unhandled type draws an empty,
		// unchecked circle.
		if (data != null) {
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.OVAL);
			Resources r = this.getResources();
			gradientDrawable.setColor(r.getColor(R.color.white));
			String content = "";
			boolean checked = false;

			if (data instanceof Question) {
				Question q = (Question) data;
				checked = q.checked;
				content = q.getMaterial();
				// Keeps the text after the last hyphen, drops non-digits, then parses it to remove
				// leading zeros: "ch2-q007" becomes "007" and then "7". Material with no hyphen is
				// shown whole.
				if (content.contains("-")) {
					content = content
							.substring(content.lastIndexOf("-") + 1);
					content = stripNonDigits(content);
					if (CommonUtil.isNumeric(content)) 
							content = "" + Integer.parseInt(content);
				}
			} else if (data instanceof KnowledgeNode) {
				KnowledgeNode kn = (KnowledgeNode) data;
				content = kn.getTitle();
				checked = kn.selected;
			}

			if (checked) {
				gradientDrawable.setStroke(1,
						r.getColor(R.color.app_main_color));
				titleView.setTextColor(r.getColor(R.color.app_main_color));
			} else {
				gradientDrawable.setStroke(1, NORMAL_STROKE_COLOR);
				titleView.setTextColor(r
						.getColor(R.color.gen_txt_normal_content));
			}
			titleView.setText(content);
			titleView.setBackgroundDrawable(gradientDrawable);
		}
	}

	@Override
	protected void release() {
	}

	private final String stripNonDigits(String input) {
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(input);
		return m.replaceAll("").trim();
	}
}
