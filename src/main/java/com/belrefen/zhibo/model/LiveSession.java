/*
 * Holds the state of one joined live meeting: server addresses, join parameters, received chat
 * messages and the current slide document. Join parameters arrive as an array through setParams,
 * indexed by the PARAM_* constants. They must be set before getUrl or prepareDocument reads them.
 * Incoming chat batches, whether a decoded map or a JSON array, become ChatMessage objects, and
 * command messages steer a frame through the returned flag. setDocumentPage creates the
 * PptDocument on first use; prepareDocument then derives its slide URL and cache path.
 */
package com.belrefen.zhibo.model;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveSession {

	public static final int STATE_IDLE = 0x00000000;

	public static final int STATE_LOADING = 0x00000001;

	public static final int STATE_READY = 0x00000002;

	/**
	 * Each PARAM_* index matches the position of the same name in PARAM_NAMES, e.g. PARAM_ROOM 9
	 * is "room".
	 */
	public static final int PARAM_FULLNAME = 0;

	public static final int PARAM_MEETING_ID = 2;

	public static final int PARAM_EXTERN_USER_ID = 4;

	public static final int PARAM_INTERNAL_USER_ID = 5;

	public static final int PARAM_VOICEBRIDGE = 7;

	public static final int PARAM_ROLE = 8;

	public static final int PARAM_ROOM = 9;

	public static final int PARAM_AUTH_TOKEN = 10;

	public static final String[] MODULE_KEYS = { "PhoneModule", "uri",
			"VideoconfModule", "uri_r", "PresentModule", "uri_new" };

	public static final String[] PARAM_NAMES = { "fullname", "confname",
			"meetingID", "externMeetingID", "externUserID", "internalUserID",
			"conference", "voicebridge", "role", "room", "authToken" };

	public ArrayList<Cookie> cookies;

	public String baseUrl;

	public String baseUri;

	public String meetingId;

	public String userName;

	public String externUserId;

	public String confName;

	public String hostUrl;

	public String port;

	public String externMeetingId;

	public String internalUserId;

	public PptDocument pptDocument;

	/**
	 * paramValues and params are separate arrays: getParamValue reads the first, while getParam
	 * and the URL builders read the second.
	 */
	private String[] paramValues;

	public String cacheDir;

	public boolean ready;

	/** true: the live URL and meeting info come from the server (bbb.meeting); false: join with the item's URLs (bbb.session) */
	public boolean useMeeting;

	/** true: the config's default port is RTMP's 1935, and the voice connect sends the room too */
	public boolean useRtmp;

	public String liveItemId;

	public String liveUrl;

	/** config.xml address; the loader appends the time */
	public String configXmlUrl;

	public String projectId;

	public String subjectId;

	public String loginUrl;

	public String password;

	public String securitySalt;

	public boolean secure;

	public boolean enabled;

	public List<ChatMessage> messages = new ArrayList<ChatMessage>();

	public boolean paramsLoaded = false;

	private String[] params;

	/**
	 * A random id of len letters and digits, e.g. the role of an outgoing chat message.
	 */
	public final String createId(int len) {
		// Creates a fresh Random on each call and draws every character from these 36 symbols; len
		// 0 gives an empty string.
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder builder = new StringBuilder(len);
		java.util.Random random = new java.util.Random();
		for (int i = 0; i < len; i++)
			builder.append(chars.charAt(random.nextInt(chars.length())));
		return builder.toString();
	}

	/**
	 * Encodes as UTF-8 form data, e.g. "a b" becomes "a+b"; if encoding throws, including on a
	 * null name, the raw value is returned.
	 */
	public final String getEncodedUserName() {
		String username;
		try {
			username = URLEncoder.encode(userName, "UTF-8");
		} catch (Exception e) {
			username = userName;
		}
		return username;
	}

	/**
	 * Sets paramsLoaded so callers can tell the array is present; the array is held by reference.
	 */
	public final void setParams(String[] params) {
		paramsLoaded = true;
		this.params = params;
	}

	/**
	 * Both getters index straight into their array, so they throw before the matching setter runs
	 * or when the index is past the end.
	 */
	public final String getParam(int key) {
		return params[key];
	}

	public final String getParamValue(int key) {
		return paramValues[key];
	}

	public final void setParamValues(String[] paramValues) {
		this.paramValues = paramValues;
	}

	/**
	 * Returns the live list, so later parse calls and clearMessages show through it.
	 */
	public List<ChatMessage> getMessages() {
		return messages;
	}

	@SuppressWarnings("unchecked")
	public final int parseMessageMap(Object object) {
		int flag = 0;
		LinkedHashMap<?, ?> map = (LinkedHashMap<?, ?>) object;
		Object value = map.get("messages");
		List<Object> list = null;
		// a single message arrives without the "messages" wrapper
		if (value == null) {
			list = new ArrayList<Object>();
			list.add(map);
		} else
			list = (ArrayList<Object>) value;
		if (list != null && list.size() > 0) {
			int[] flags;
			HashMap<?, ?> msg;
			ChatMessage chatMessage;
			for (int i = 0; i < list.size(); i++) {
				msg = (HashMap<?, ?>) list.get(i);
				chatMessage = new ChatMessage(getMapString(msg, "message"),
						getMapString(msg, "fromUserID"), getMapString(msg,
								"chatType"),
						getMapString(msg, "fromUsername"),
						getMapString(msg, "fromUserRole"), getMapString(msg,
								"fromTime"));
				flags = chatMessage.getCommandFlags();
				if (flags[0] != 0) {
					messages.add(chatMessage);
				}
				flag = flags[1];
			}
		}
		return flag;
	}

	/**
	 * Follows the same rules as parseMessageMap; optString gives "" for a missing key. An
	 * exception ends the loop, keeps the messages already added and returns the flag of the last
	 * one read.
	 */
	public final int parseMessageArray(JSONArray jsonArray) {
		JSONObject jobj;
		ChatMessage chatMessage;
		int flag = 0;
		int[] flags;
		try {
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				jobj = jsonArray.getJSONObject(i);
				chatMessage = new ChatMessage(jobj.optString("message"),
						jobj.optString("fromUserID"), jobj
								.optString("chatType"),
						jobj.optString("fromUsername"), jobj
								.optString("fromUserRole"), jobj
								.optString("fromTime"));
				flags = chatMessage.getCommandFlags();
				if (flags[0] != 0)
					messages.add(chatMessage);
				flag = flags[1];
			}
		} catch (Exception ex) {
		}
		return flag;
	}

	public final void clearMessages() {
		if (messages.size() > 0)
			messages.clear();
	}

	/**
	 * Turns any value into text, e.g. a Long 1000 into "1000"; a missing key stays null.
	 */
	private String getMapString(HashMap<?, ?> map, String key) {
		Object object = map.get(key);
		if (object != null)
			object = object.toString();
		return (String) object;
	}

	public final boolean hasHostUrl() {
		return hostUrl != null && hostUrl.length() > 0;
	}

	/**
	 * The document is created on the first call and copies cacheDir then, so later changes to
	 * cacheDir do not reach it.
	 */
	public final void setDocumentPage(String docName, int pageNumber) {
		if (pptDocument == null) {
			pptDocument = new PptDocument();
			pptDocument.cacheDir = cacheDir;
		}
		pptDocument.setPage(docName, pageNumber);
	}

	/**
	 * Needs params set; for meeting id m1 and room r the thumbnail prefix is baseUri + "m1/r/".
	 */
	public final void prepareDocument() {
		if (pptDocument != null) {
			// The thumbnail URL must be built first, because buildPptPath derives the file name
			// from slideUrl.
			pptDocument.buildThumbnailUrl(baseUri + params[PARAM_MEETING_ID]
					+ "/" + params[PARAM_ROOM] + "/");
			pptDocument.buildPptPath();
		}
	}

	/**
	 * cacheDir must name an existing directory, since listFiles otherwise returns null and the
	 * loop reads its length. Only plain files whose trimmed, lower-cased name ends in .ppt are
	 * deleted, e.g. "1A2B.PPT".
	 */
	public final void deletePptFiles() {
		File[] files = new File(cacheDir).listFiles();
		File file;
		String name;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				continue;
			}
			name = files[i].getName();
			if (name.trim().toLowerCase().endsWith(".ppt")) {
				file = new File(cacheDir + "/" + name);
				if (file.isFile() && file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * When no document exists yet, changes nothing and returns false.
	 */
	public final boolean setDocumentOffset(float offsetX, float offsetY) {
		if (pptDocument == null)
			return false;
		pptDocument.offsetX = offsetX;
		pptDocument.offsetY = offsetY;
		return true;
	}

	public final String getUrl() {
		StringBuilder builder = new StringBuilder();
		if (port == null)
			builder.append(baseUrl);
		else {
			// insert the port after the host unless the url already carries one
			int p0 = baseUrl.indexOf('/', 13);
			if (p0 < 0)
				p0 = baseUrl.length();
			int p1 = baseUrl.indexOf(':', 13);
			if (p1 > 0 && p1 < p0)
				builder.append(baseUrl);
			else {
				builder.append(baseUrl.substring(0, p0));
				builder.append(':');
				builder.append(port);
				builder.append(baseUrl.substring(p0));
			}
		}
		builder.append('/');
		builder.append(params[PARAM_MEETING_ID]);
		return builder.toString();
	}

}
