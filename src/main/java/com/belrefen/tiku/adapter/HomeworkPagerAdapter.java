/*
 * Builds one TopicGridFragment per KnowledgeNode, in list order, and hands the finished list to
 * FragmentListPagerAdapter. Every page shares the same listener. The pages are created once, in
 * the constructor, from the topics list.
 */
package com.belrefen.tiku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrefen.common.adapter.FragmentListPagerAdapter;
import com.belrefen.tiku.fragment.TopicGridFragment;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读模块的分页适配器：每个考点一页题号网格
 */
public class HomeworkPagerAdapter extends FragmentListPagerAdapter {

	public HomeworkPagerAdapter(FragmentManager fm, List<KnowledgeNode> topics, UIEventListener listener) {
		super(fm, buildPages(topics, listener));
	}

	private static List<Fragment> buildPages(List<KnowledgeNode> topics, UIEventListener listener) {
		List<Fragment> pages = new ArrayList<>();
		// topics must not be null; an empty list gives a pager with no pages.
		for (KnowledgeNode topic : topics) {
			pages.add(new TopicGridFragment(topic, listener));
		}
		return pages;
	}
}
