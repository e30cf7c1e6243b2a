/*
 * Stores home and subject JSON as text files in a request folder of the disk cache directory, and
 * parses them back on load. Loading home yields null when the read text is null or empty. Loading
 * subjects falls back to a built-in default list when nothing is parsed.
 */
package com.belrefen.util.cache;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.common.util.FileUtils;
import com.belrefen.home.model.HomeData;
import com.belrefen.a.model.SubjectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * data cache in disk
 * 
 * 
 */
public final class LocalCache {

	private static final String SUBJECTS_FILE = "subjects";
	private static final String HOME_FILE = "home";

	public static final HomeData loadHome(Context c) {
		HomeData home = null;
		// When the text is null or empty, home stays null and is returned that way.
		String json = FileUtils.readTextFile(new File(requestDir(c), HOME_FILE));
		if (!TextUtils.isEmpty(json)) {
			home = HomeData.parse(json);
		}
		return home;
	}

	public static final boolean saveHome(Context c, String json) {
		return FileUtils.writeTextFile(new File(requestDir(c), HOME_FILE), json);
	}

	public static final List<SubjectItem> loadSubjects(Context c) {
		List<SubjectItem> subs = null;
		String json = FileUtils.readTextFile(new File(requestDir(c), SUBJECTS_FILE));
		if (!TextUtils.isEmpty(json)) {
			subs = SubjectItem.parseList(json);
		}
		if (subs == null) {
			// default subjects when nothing is cached
			subs = new ArrayList<SubjectItem>();
			// The default has four subjects, of which only the first two are marked usable.
			SubjectItem si = new SubjectItem(258, "Pre-Level");
			si.setCanUse(true);
			subs.add(si);
			si = new SubjectItem(26, "Level-1");
			si.setCanUse(true);
			subs.add(si);
			subs.add(new SubjectItem(27, "Level-2"));
			subs.add(new SubjectItem(40, "Level-3"));
		}
		return subs;
	}

	public static final boolean saveSubjects(Context c, String json) {
		return FileUtils.writeTextFile(new File(requestDir(c), SUBJECTS_FILE), json);
	}

	private static final File requestDir(Context c) {
		// Both cache files live in this one subdirectory.
		return FileUtils.getDiskCacheDir(c, "request");
	}
}
