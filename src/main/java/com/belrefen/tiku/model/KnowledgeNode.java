/*
 * Builds a tree of knowledge categories from JSON. The constructor reads title and icid, then
 * recursively builds a child node for each object in the childlist array. A leaf keeps children
 * null rather than holding an empty list. Any exception during parsing is swallowed, leaving the
 * node partly filled.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识分类节点
 */
public class KnowledgeNode{
	private int icid;
	private List<KnowledgeNode> children;
	private String title;
	
	/**
	 * Public and never set by the constructor, so path stays null until a caller assigns it.
	 */
	public boolean flag;
	public List<String> path;
	
	public boolean selected;
	
	public KnowledgeNode(JSONObject json){
		// A null argument gives a node with a null title, icid 0 and no children.
		if(null == json) return ;
		try{
			this.title = json.optString("title");
			this.icid = json.optInt("icid");
			JSONArray array = json.optJSONArray("childlist");
			if(null != array && array.length() >0){
				children = new ArrayList<KnowledgeNode>();
				JSONObject object;
				for(int i = 0; i < array.length(); i++){
					// getJSONObject throws if an entry is not an object. The catch below then
					// keeps only the children added before that entry.
					object = array.getJSONObject(i);
					children.add(new KnowledgeNode(object));
				}
			}
		}catch(Exception e){
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcid() {
		return icid;
	}

	public void setIcid(int icid) {
		this.icid = icid;
	}

	public List<KnowledgeNode> getChildren() {
		return children;
	}

	public void setChildren(List<KnowledgeNode> children) {
		this.children = children;
	}
	
	public boolean isSelected() {
	
		return selected;
	}

	
	public void setSelected(boolean selected) {
	
		this.selected = selected;
	}

}
