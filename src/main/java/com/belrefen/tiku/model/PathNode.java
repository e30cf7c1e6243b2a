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
	private int icid;
	private int doneRate;
	/**
	 * Stays null until the first addChild, so getChildren returns null for a leaf node.
	 */
	private List<PathNode> children;
	private PathInfo info;
	private String type;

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

	
	public int getIcid() {
	
		return icid;
	}

	
	public void setIcid(int icid) {
	
		this.icid = icid;
	}

	
	public int getDoneRate() {
	
		return doneRate;
	}

	
	public void setDoneRate(int doneRate) {
	
		this.doneRate = doneRate;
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
	 * Name of the cached handout file, stable for the category: its icid.
	 */
	public String getFileName() {
		return "handout_" + icid;
	}

	/**
	 * @return the type
	 */
	public String getType() {
	
		return type;
	}



	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
	
		this.type = type;
	}



	public static class PathInfo implements Serializable {
		
		private String url;
		private String title;
		private long size;

		/**
		 * @return the url
		 */
		public String getUrl() {
		
			return url;
		}

		
		/**
		 * @param url the url to set
		 */
		public void setUrl(String url) {
		
			this.url = url;
		}

		
		/**
		 * @return the title
		 */
		public String getTitle() {
		
			return title;
		}

		
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
		
			this.title = title;
		}


		/**
		 * @return the size
		 */
		public long getSize() {
		
			return size;
		}


		/**
		 * @param size the size to set
		 */
		public void setSize(long size) {
		
			this.size = size;
		}

	}

	@Override
	public String toString() {
		// Always returns an empty string, so logging or concatenating a node shows nothing.
		return "";
	}
	
	
}
