/*
 * Binds a Category as a checkable row showing its title and count. The image's selected state
 * mirrors the category's checked flag.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * Selectable item view; a click toggles the item's selected state.
 */
public class FreeComboSelectIcidItemView extends AbsLinearLayout implements View.OnClickListener {

	private Category item;
	private TextView itemText;
	private TextView countText;
	private ImageView itemImage;

	public FreeComboSelectIcidItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		itemText = (TextView) findViewById(R.id.tk_item_text);
        countText = (TextView) findViewById(R.id.tk_item_count);
		itemImage = (ImageView) findViewById(R.id.tk_item_img);
		// The listener sits on the whole row, so a tap anywhere on it toggles the item.
		this.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object obj) {
		item = (Category) obj;
		itemText.setText(item.getTitle());
		countText.setText(item.getNum() + "");

		itemImage.setSelected(item.isChecked());
	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		// The flag is flipped on the Category itself and not just on the image, so a later
		// bindData of the same item shows the same state. An item must be bound before the first
		// tap.
		boolean select = !item.isChecked();

		item.setChecked(select);
		itemImage.setSelected(select);
	}
}
