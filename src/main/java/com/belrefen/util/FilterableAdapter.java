/*
 * Adapts a list of items to TextView rows and filters them by a typed prefix. A prefix can match
 * the item's own text or one of the pinyin initial-letter combinations built for that item. At
 * construction each item's toString is expanded by PinyinMatcher into a keyword set, and these
 * sets are kept in a list parallel to the items. The first filter pass snapshots the full item
 * list, and every later pass searches that snapshot. publishResults then replaces items with the
 * matches, so getCount, getItem and positionOf all see the filtered list afterwards.
 */
package com.belrefen.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 根据关键字筛选的Adapter
 *
 * @param <T>
 */
public class FilterableAdapter<T> extends BaseAdapter implements Filterable {

	/**
	 * Equals what positionOf returns when the item is not in the current list.
	 */
	public static final int NO_POSITION = -1;
	
	/**
	 * 对象列表
	 */
	private List<T> items;
	
	/**
	 * 对象关键字
	 */
	private List<Set<String>> itemKeywords;
	
	/**
	 * 关键字筛选器实例
	 */
	private ItemFilter filter;
	
	/**
	 * Snapshot of the full item list, taken on the first filter pass; its indices line up with
	 * itemKeywords because neither is changed afterwards.
	 */
	private ArrayList<T> filteredItems;
	
	/**
	 * 显示资源ID
	 */
	private int resourceId;
	
	/**
	 * 视图ID
	 */
	private int textViewId = 0;
	
	/**
	 * 布局模板
	 */
	private LayoutInflater inflater;
	
	/**
	 * 锁
	 */
	private final Object lock = new Object();
	
	/**
	 * 最大输出结果数量
	 */
	private int maxResults = 10;

	/**
	 * 构造函数
	 * @param context
	 * @param resource
	 * @param itemList
	 * @param maxResults
	 */
	public FilterableAdapter(Context context, int resource, List<T> itemList, int maxResults) {
		// Both constructors pass 0 as the TextView ID, so each inflated row must itself be a
		// TextView.
		this.initAdapter(context, resource, 0, itemList);
		this.itemKeywords = this.buildKeywords(itemList);
		this.maxResults = maxResults;
	}

	/**
	 * 构造函数
	 * @param context
	 * @param resource
	 * @param itemArray
	 * @param maxResults
	 */
	public FilterableAdapter(Context context, int resource, T[] itemArray, int maxResults) {
		this.initAdapter(context, resource, 0, Arrays.asList(itemArray));
		this.itemKeywords = this.buildKeywords(itemArray);
		this.maxResults = maxResults;
	}
	
	/**
	 * 初始化Adapter
	 * @param context
	 * @param resource
	 * @param itemList
	 */
	private void initAdapter(Context context, int resource, int textViewResourceId, List<T> itemList) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resourceId = resource;
		this.items = itemList;
		this.textViewId = textViewResourceId;
	}
	
	/**
	 * 构建关键字对照表
	 * @param items
	 * @return
	 */
	private List<Set<String>> buildKeywords(T[] items) {
		List<Set<String>> keywords = new ArrayList<Set<String>>();
		PinyinMatcher matcher = new PinyinMatcher();
		for (int i=0; i<items.length; i++) {
			keywords.add(matcher.expandPinyin(items[i].toString()));
		}
		return keywords;
	}
	
	/**
	 * 构建关键字对照表
	 * @param items
	 * @return
	 */
	private List<Set<String>> buildKeywords(List<T> items) {
		List<Set<String>> keywords = new ArrayList<Set<String>>();
		PinyinMatcher matcher = new PinyinMatcher();
		for (int i=0; i<items.size(); i++) {
			keywords.add(matcher.expandPinyin(items.get(i).toString()));
		}
		return keywords;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Searches the current list, which after filtering holds only the matches.
	 */
	public int positionOf(T item) {
		return items.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position in the current list, so it changes after filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.createView(position, convertView, parent, this.resourceId);
	}
	
	private View createView(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		TextView text;

		// Reuses a recycled row when one is given, inflating only when convertView is null.
		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

        try {
        	// With ID 0 the whole row is cast; a cast failure becomes an IllegalStateException.
        	if (textViewId == 0) {
        		text = (TextView) view;
        	} else {
        		text = (TextView) view.findViewById(textViewId);
        	}
        } catch (ClassCastException e) {
        	Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
        	throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }
        
        text.setText(this.getItem(position).toString());

        return view;
		
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}

	/**
	 * 根据关键字筛选对象
	 *
	 */
	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

	        if (filteredItems == null) {
	            synchronized (lock) {
	            	filteredItems = new ArrayList<T>(items);
	            }
	        }

	        // A null or empty prefix yields a copy of the whole snapshot, undoing earlier
	        // filtering.
	        if (prefix == null || prefix.length() == 0) {
	            synchronized (lock) {
	            	ArrayList<T> list = new ArrayList<T>(filteredItems);
	                results.values = list;
	                results.count = list.size();
	            }
	        } else {
	            String prefixString = prefix.toString().toLowerCase();
	            ArrayList<T> values = filteredItems;
	            int count = values.size();
	            // The HashSet keeps one copy of an item matched by several keywords, so the result
	            // order follows set iteration, not the source order.
	            Set<T> newValues = new HashSet<T>(count);

	            for (int i = 0; i < count; i++) {
	                T value = values.get(i);
	                String valueText = value.toString().toLowerCase();

	                // Index i walks the snapshot, which has the same order as the list the
	                // keywords were built from; a hit on any keyword, or on the item's text, adds
	                // the item.
	                for (String keyword : itemKeywords.get(i)) {
	                	String keyStr = keyword.toString().toLowerCase();
	                    if (keyStr.indexOf(prefixString) != -1) {
	                    	newValues.add(value);
	                    } else if (valueText.indexOf(prefixString) != -1) {
	                    	newValues.add(value);
	                    }
	                }

	                // Stops once maxResults items match, so with maxResults 10 the loop ends when
	                // the set reaches 10; zero or a negative value disables the limit.
	                if (maxResults > 0 && newValues.size() > maxResults - 1) {
	                    break;
	                }
	            }

	            List<T> new_values_list = toList(newValues);
	            results.values = new_values_list;
	            results.count = new_values_list.size();
	        }
	        return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Replaces the displayed list with the matches; an empty result invalidates the views
			// instead of only refreshing them.
			items = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
	
	/**
	 * Copies the match set into a new list for FilterResults.
	 */
	public <T> List<T> toList(Set<T> set) 
    { 
        return new ArrayList<T>(set); 
    } 
}
