/*
 * Tracks the slide document shown in a live session: name, page, slide URL, cached file path,
 * offset and drawn annotations. buildThumbnailUrl must run before buildPptPath, because the path
 * is a hash of the URL. setSlide takes a URL directly and also resets the annotations. Building a
 * path raises slideChanged, and applySlide lowers it.
 */
package com.belrefen.zhibo.model;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PptDocument {

	private static final String DEFAULT_NAME = "default";

	private static final String DEFAULT_PREFIX = "default.";

	public String docName;

	public int pageNumber;

	public String slideUrl;

	public String whiteboardId;

	public String pptPath;

	public float offsetX;

	public float offsetY;

	public boolean active = false;

	/** set when a new slide file is named, cleared once it is downloaded and applied */
	public boolean slideChanged;

	private ArrayList<Shape> shapes;

	String cacheDir;

	public PptDocument() {
		super();
		active = false;
	}

	/**
	 * A null docName keeps the previous name. A page above 0 turns active on, but 0 or less does
	 * not turn it off; only deactivate does.
	 */
	public final void setPage(String docName, int pageNumber) {
		if (docName != null)
			this.docName = docName;

		this.pageNumber = pageNumber;

		if (pageNumber > 0)
			active = true;
	}

	/**
	 * False for null, for "default" and for any name starting with "default.", e.g. "default.pdf";
	 * such names produce no slide URL or path.
	 */
	public final boolean hasDocument() {
		return docName != null && !docName.startsWith(DEFAULT_PREFIX)
				&& !DEFAULT_NAME.equals(docName);
	}

	/**
	 * For name "a b" and page 3 the result is prefix + "a+b/thumbnail/3"; if encoding throws, the
	 * raw name is used.
	 */
	public final void buildThumbnailUrl(String prefix) {
		if (hasDocument()) {
			String encodedName;
			try {
				encodedName = URLEncoder.encode(docName, "UTF-8");
			} catch (Exception e) {
				encodedName = docName;
			}
			slideUrl = prefix + encodedName + "/thumbnail/" + pageNumber;
		} else
			slideUrl = null;
	}

	public final void buildPptPath() {
		// File name is the hex hash of slideUrl, e.g. cacheDir + "/1a2b3c4d.ppt". slideUrl must
		// already be set.
		if (hasDocument()) {
			pptPath = cacheDir + "/" + Integer.toHexString(slideUrl.hashCode())
					+ ".ppt";
			slideChanged = true;
		} else {
			// Because this branch also clears slideUrl, a URL passed to setSlide for a default or
			// null document is dropped.
			pptPath = null;
			slideUrl = null;
		}
	}

	public final void deactivate() {
		active = false;
	}

	/**
	 * whiteboardId is stored even when buildPptPath clears the URL.
	 */
	public final void setSlide(String slideUrl, String whiteboardId) {
		this.slideUrl = slideUrl;
		this.whiteboardId = whiteboardId;
		buildPptPath();
		setAnnotations(null);
	}

	/**
	 * The downloaded slide is now the one shown.
	 */
	public final void applySlide() {
		slideChanged = false;
	}

	/**
	 * Expects the shape nested under two "shape" keys. If either level is absent, optJSONObject
	 * yields null and the next call throws. Shapes that Shape.parse rejects are skipped.
	 */
	public final void addAnnotation(JSONObject jsonObject) {
		if (shapes == null)
			shapes = new ArrayList<Shape>();

		if (jsonObject != null) {
			jsonObject = jsonObject.optJSONObject("shape");
			jsonObject = jsonObject.optJSONObject("shape");
			Shape shape = Shape.parse(jsonObject);
			if (shape != null)
				shapes.add(shape);
		}
	}

	/**
	 * A null argument just empties the list. A non-null object without an "annotations" array
	 * throws, as does an element without a "shapes" object.
	 */
	public final void setAnnotations(JSONObject jsonObject) {
		if (shapes == null)
			shapes = new ArrayList<Shape>();
		else
			shapes.clear();

		if (jsonObject != null) {
			JSONArray jsonArray = jsonObject.optJSONArray("annotations");
			JSONObject subObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				subObject = jsonArray.optJSONObject(i);
				subObject = subObject.optJSONObject("shapes");
				Shape shape = Shape.parse(subObject);
				if (shape != null)
					shapes.add(shape);
			}
		}
	}

	/**
	 * Returns the live list, which later calls clear or extend; it is null until one of the
	 * annotation methods has run.
	 */
	public final ArrayList<Shape> getShapes() {
		return shapes;
	}

}
