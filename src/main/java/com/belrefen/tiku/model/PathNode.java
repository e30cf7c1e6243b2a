package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PathNode implements Serializable{
	
	private static final long serialVersionUID = 2429002497083567589L;
	private int id;
	private String title;
	private int total;
	private int done;
	private boolean expanded;
	private int depth;
	private int level;
	/**
	 * Stays null until the first addChild, so getChildren returns null for a leaf node.
	 */
	private List<PathNode> children;
	private PathInfo info;
	private String name;

	/**
	 * Protected, so outside the package only subclasses can read id, while setId is public.
	 */
	protected int getId() {
	
		return id;
	}

	
	public void setId(int id) {
	
		this.id = id;
	}

	
	public String getTitle() {
	
		return title;
	}

	
	public void setTitle(String title) {
	
		this.title = title;
	}

	
	public int getTotal() {
	
		return total;
	}

	
	public void setTotal(int total) {
	
		this.total = total;
	}

	
	public boolean isExpanded() {
	
		return expanded;
	}

	
	public void setExpanded(boolean expanded) {
	
		this.expanded = expanded;
	}

	
	public int getDone() {
	
		return done;
	}

	
	public void setDone(int done) {
	
		this.done = done;
	}

	
	public int getDepth() {
	
		return depth;
	}

	
	public void setDepth(int depth) {
	
		this.depth = depth;
	}

	
	public int getLevel() {
	
		return level;
	}

	
	public void setLevel(int level) {
	
		this.level = level;
	}

	
	/**
	 * Returns the list itself, so callers that change it change this node's children.
	 */
	public List<PathNode> getChildren() {
	
		return children;
	}

	
	public void addChild(PathNode child) {
	
		// Created lazily on the first child.
		if(children == null){
			children = new ArrayList<PathNode>();
		}
		this.children.add(child);
	}



	/**
	 * @return the info
	 */
	public PathInfo getInfo() {
	
		return info;
	}



	/**
	 * @param info the info to set
	 */
	public void setInfo(PathInfo info) {
	
		this.info = info;
	}



	/**
	 * Name of the cached handout file, stable for the category: its icid (held in depth).
	 */
	public String getFileName() {
		return "handout_" + depth;
	}

	/**
	 * @return the name
	 */
	public String getName() {
	
		return name;
	}



	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
	
		this.name = name;
	}



	public static class PathInfo implements Serializable {
		
		private String code;
		private String label;
		private long time;

		/**
		 * @return the code
		 */
		public String getCode() {
		
			return code;
		}

		
		/**
		 * @param code the code to set
		 */
		public void setCode(String code) {
		
			this.code = code;
		}

		
		/**
		 * @return the label
		 */
		public String getLabel() {
		
			return label;
		}

		
		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
		
			this.label = label;
		}


		/**
		 * @return the time
		 */
		public long getTime() {
		
			return time;
		}


		/**
		 * @param time the time to set
		 */
		public void setTime(long time) {
		
			this.time = time;
		}

	}

	@Override
	public String toString() {
		// Always returns an empty string, so logging or concatenating a node shows nothing.
		return "";
	}
	
	
}
