package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization covers the children, so any list passed to setChildren must itself be
 * serializable.
 */
public class CatalogNode implements Serializable {
	private static final long serialVersionUID = -3748549925749389486L;

	/** 节点Id */
	private int nodeId;
	/** 显示顺序 */
	private int sortOrder;
	/** 节点名字 */
	private String name;
	/** 节点现有的题目个数 */
	private int totalCount;
	/** 节点包含的做过的题目 */
	private int doneCount;
	/** 节点所含答对的个数 */
	private int correctCount;
	/** 所含答错的个数 */
	private int wrongCount;

	/**
	 * 是否展开状态 true 为展开 ， false 为关闭
	 */
	private boolean expanded;

	/**
	 * 是否已被选中true 为选中，false 为未选中
	 */
	private boolean selected;

	/**
	 * depth is only what the caller sets. It is not derived from the tree, and addChild does not
	 * update it.
	 */
	private int depth;

	/** 当前节点的子目录 */
	private List<CatalogNode> children;

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public int getWrongCount() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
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
	 * Null nodes are ignored. The list is created on the first add, so a leaf returns null from
	 * getChildren.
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
	 * The caller's list is kept by reference, so later addChild calls modify that same list.
	 */
	public void setChildren(List<CatalogNode> children) {
		this.children = children;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
