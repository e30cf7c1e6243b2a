/*
 * Represents one serializable node of a catalogue tree, with ids, a name, counts, a level, and
 * expanded and selected flags for display. Nodes form a tree through the children list, which
 * addChild creates on first use. parentId only records the parent's id as a number, not a link to
 * the parent object.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogNode implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized nodes readable while the class shape stays
	 * compatible; changing it makes nodes serialized before the change fail to deserialize, and
	 * the children list travels with each node.
	 */
	private static final long serialVersionUID = -3748549925749389486L;

	/** 节点Id */
	private int nodeId;
	/** 知识点 icid */
	private int icid;
	/** 节点名字 */
	private String name;
	/** 父节点 id（pid） */
	private int parentId;
	/** 题目个数（num） */
	private int itemCount;
	/** 收藏或错题的个数 */
	private int markedCount;
	/** 层级（level） */
	private int level;

	/**
	 * 是否展开状态 true 为展开 ， false 为关闭
	 */
	private boolean expanded;

	/**
	 * 是否已被选中true 为选中，false 为未选中
	 */
	private boolean selected;

	/** 知识点 id（knowledge_id） */
	private int knowledgeId;

	/** 当前节点的子目录 */
	private List<CatalogNode> children;

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public int getIcid() {
		return icid;
	}

	public void setIcid(int icid) {
		this.icid = icid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getMarkedCount() {
		return markedCount;
	}

	public void setMarkedCount(int markedCount) {
		this.markedCount = markedCount;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Null is ignored, so this method never adds a null child. The list is created lazily, so
	 * getChildren returns null for a node that never had a child added.
	 */
	public void addChild(CatalogNode node) {
		if (node == null) {
			return;
		}
		if (children == null) {
			children = new ArrayList<CatalogNode>();
		}
		children.add(node);
	}

	public List<CatalogNode> getChildren() {
		return children;
	}

	/**
	 * This stores the reference itself, so later addChild calls add into the caller's list
	 * whenever it is not null.
	 */
	public void setChildren(List<CatalogNode> children) {
		this.children = children;
	}

	public int getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(int knowledgeId) {
		this.knowledgeId = knowledgeId;
	}
}
