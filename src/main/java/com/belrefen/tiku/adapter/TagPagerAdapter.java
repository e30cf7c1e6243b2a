/*
 * Pages through knowledge points, one TagItemView per point, as a PagerAdapter. instantiateItem
 * inflates a page, fills it and adds it to the container, and the page view itself serves as the
 * key that isViewFromObject checks.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.TagItemView;

import java.util.List;

/**
 * 知识点使用的PagerAdapter
 *
 */
public class TagPagerAdapter extends PagerAdapter {

    private List<Question.KnowledgePoint> tags;
    private LayoutInflater inflater;

    public TagPagerAdapter(Context ctx, List<Question.KnowledgePoint> tags) {
        this.tags = tags;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so that the explicit addView below is the only place
        // the page joins the container.
        TagItemView item = (TagItemView) inflater.inflate(R.layout.tk_item_tag, container, false);
        item.setData(tags.get(position), position);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check matches because instantiateItem returns the same view it added as the
        // page key.
        return view == object;
    }
}
