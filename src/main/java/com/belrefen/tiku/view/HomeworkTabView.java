/*
 * Builds a scrolling strip of radio-button tabs, one per KnowledgeNode, and reports the chosen
 * index to a UIEventListener. bindData rebuilds the tabs and checks the one at the bound position.
 * setRadioButtonChecked scrolls that tab into view, and the group's change callback turns the
 * checked id back into an index.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.LogUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

import java.util.List;

public class HomeworkTabView extends AbsRelativeLayout implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabGroup;
	private HorizontalScrollView scrollView;

	public static final short TAB_SELECTED_TYPE = 0xcc;
	// tab ids are this base plus the tab index
	private static final short TAB_ID_BASE = 0x4101;

	private UIEventListener listener;
	private List<KnowledgeNode> items;
	private int selectedIndex;

	public HomeworkTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.tk_gb_group);
		tabGroup.setOnCheckedChangeListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.tk_hirizontal_view);
	}

	@Override
	protected void bindData(Object data) {
		if (data != null) {
			items = (List<KnowledgeNode>) data;
			// An empty list returns before removeAllViews, so the tabs from the previous bind stay
			// on screen.
			if (items.size() < 1) {
				return;
			}
			tabGroup.removeAllViews();
			RadioButton b;
			String title;
			for (int i = 0; i < items.size(); i++) {
				b = new RadioButton(getContext());
				title = items.get(i).getTitle();
				// Only the part before the first full-width colon is kept, so a title "A：B"
				// becomes the tab text "A".
				if (title.contains("：")) {
					title = title.substring(0, title.indexOf("："));
				}
				b.setText(title);
				b.setTextSize(16);
				b.setTextColor(getResources().getColorStateList(
						R.drawable.tk_homework_tab_color));
				b.setButtonDrawable(R.color.transparent);
				b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				b.setPadding((int) (15 * AppEnvironment.density), 0,
						(int) (15 * AppEnvironment.density), 0);
				// Tab i gets id TAB_ID_BASE + i, and onCheckedChanged subtracts the base again;
				// for example, id 0x4103 gives index 2.
				b.setId(TAB_ID_BASE + i);
				tabGroup.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}

			setRadioButtonChecked(position);
		}
	}

	@Override
	protected void release() {
	}

	public void setUIListener(UIEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Set before the listener check, so the index is tracked even with no listener, though
		// text sizes are then left unchanged.
		selectedIndex = checkedId - TAB_ID_BASE;
		if (listener == null) {
			return;
		}
		RadioButton b;
		for (int i = 0; i < group.getChildCount(); i++) {
			b = (RadioButton) group.getChildAt(i);
			if (b.getId() == checkedId) {
				b.setTextSize(16);
				if (items.size() > selectedIndex) {
					listener.onUIEvent(TAB_SELECTED_TYPE, selectedIndex);
				}
			} else {
				b.setTextSize(14);
			}
		}
	}

	public void setRadioButtonChecked(int position) {
		// A position outside the group makes getChildAt return null, and nothing happens.
		RadioButton button = (RadioButton) tabGroup.getChildAt(position);
		if (button != null) {
			int offset;
			LogUtil.logInfo("---------" + button.getWidth());
			// From index 9 on, the first nine tabs count at the first tab's width and the rest at
			// this button's width. With widths 100 and 80, position 11 scrolls to 900 + 160 =
			// 1060, and position 3 with width 80 scrolls to 240. Widths are 0 before layout, which
			// gives an offset of 0.
			if (position + 1 > 9) {
				offset = tabGroup.getChildAt(0).getWidth() * 9
						+ button.getWidth() * (position - 9);
			} else {
				offset = button.getWidth() * position;
			}
			scrollView.smoothScrollTo(offset, 0);
			// Checking the button makes the group call onCheckedChanged, which can send
			// TAB_SELECTED_TYPE.
			button.setChecked(true);
		}
	}
}
