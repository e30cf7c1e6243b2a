/*
 * Builds the server URLs and the shared request parameters that API calls use. Each base-URL
 * method returns AppConfig.localHost() plus a fixed suffix when that host is set. Otherwise it
 * picks one of three hosts from debugMode, and then trackMode inside debug. The endpoint fields
 * join those bases with path segments. putCommonParams and putGuestParams fill a caller's map with
 * identity fields and an MD5 token from createSign, and the two build methods prefix relative
 * media paths with a fixed base.
 */
package com.belrefen.common.api;

import android.text.TextUtils;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.util.AppConfig;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.Md5Util;

import java.util.Map;

public class UrlConfig {

	public static final String baseApiUrl() {
		if (AppConfig.localHost() != null) return AppConfig.localHost();
		return AppConfig.debugMode ? (AppConfig.trackMode ? "http://pre.apidea.edu-app.example/" : "http://t.apidea.edu-app.example/") : "http://apidea.edu-app.example/";
	}
	
	public static final String zhiboBaseUrl() {
		if (AppConfig.localHost() != null) return AppConfig.localHost() + "zhibo/";
		return AppConfig.debugMode ? (AppConfig.trackMode ? "http://yun.zhibo.edu-app.example/" : "http://test.zhibo.edu-app.example/") : "http://zhibo.edu-app.example/";
	}
	
	public static final String videoBaseUrl(){
		if (AppConfig.localHost() != null) return AppConfig.localHost() + "v/";
		return AppConfig.debugMode ? (AppConfig.trackMode ? "" : "http://t.v.edu-app.example/") : "http://v.edu-app.example/";
	}
	
	public static final String TOKEN  = "token";
	public static final String SESSION_ID = "session_id";
	
	/**
	 * These static final fields are computed once, when the class is first loaded, so later
	 * changes to AppConfig.localHost(), debugMode or trackMode reach the base-URL methods but not
	 * these fields.
	 */
	public static final String membersUrl = baseApiUrl()+"Members";
	public static final String setUrl = baseApiUrl()+"Set";
	public static final String careUrl = baseApiUrl()+"Care";
	public static final String payUrl = baseApiUrl()+"Pay";
	public static final String alipayNotifyUrl = baseApiUrl()+"Pay/alipayNotifyUrl";
	public static final String rootUrl = baseApiUrl(); 
	public static final String pathUrl = baseApiUrl()+"Path";
	public static final String noteUrl = baseApiUrl()+"Note";
	public static final String otherUrl = baseApiUrl()+"Other";
	public static final String projectUrl = baseApiUrl()+"Project";
	public static final String signUrl = baseApiUrl()+"Sign";
	public static final String questionBankUrl = baseApiUrl()+"QuestionBank";
	public static final String versionIndexUrl = baseApiUrl() + "Version/index";
	public static final String zhiboUrl = baseApiUrl() +"Zhibo";
	/**
	 * Unlike its neighbours this one is built on zhiboBaseUrl(), and courseUrl below on
	 * videoBaseUrl().
	 */
	public static final String applyingUrl =  zhiboBaseUrl() + "index/applaying/";
	public static final String courseLearningUrl = baseApiUrl() + "CourseLearning";
	public static final String courseUrl = videoBaseUrl() + "Course/";
	
	public static final String ACT = "act";
	public static final String STUDENT_ID = "student_id";
	public static final String SOURCE = "source";
	public static final String VERSION = "version";

	
	public static final String PROJECT_ID = "project_id";
	public static final String SUBJECT_ID = "subject_id";
	public static final String TYPE = "type";
	
	public static final String ITEM_ID = "item_id";
	public static final String PAPER_ID = "paper_id";
	public static final String KNOWLEDGE_ID = "knowledge_id";
	public static final String ISDEL = "isdel";
	public static final String NUM = "num";
	public static final String PDID = "pdid";
	public static final String PAGE_NUM = "page_num";
	public static final String ERROR_TYPE = "error_type"; 
	public static final String ERROR_STRING = "error_string";
	public static final String COURSE_ID = "course_id";
	public static final String ICID = "icid";
	public static final String QUESTION_ID = "question_id";
	public static final String DO_ITEM_RECORD = "do_item_record";
	public static final String ETYPE = "etype";
	public static final String BACKLIVE = "backlive";
	
	public static final String apiBaseUrl = baseApiUrl();
	
	//CC的链接前缀
	public static final String bokeccFileUrl = AppConfig.localHost() != null ? AppConfig.localHost() + "cc/" : "http://union.bokecc.com/file/YOUR_CC_USER_ID/";
	/**
	 * Like bokeccFileUrl above, this is resolved once at class load, and a local host redirects it
	 * to that host's cdn/ subpath.
	 */
	public static final String videoCdnUrl = AppConfig.localHost() != null ? AppConfig.localHost() + "cdn/" : "http://video1.cdn.edu-app.example/pub/";
	
	/**
	 * Concatenates a fixed salt, the session id, the act and the student id, and returns the MD5
	 * of that string. A null or empty session id or act adds nothing, while a null or empty
	 * student id becomes "0". For sessionId "s1", act "login" and studentId "", the hashed input
	 * is the salt followed by "s1login0".
	 */
	public static final String createSign(String studentId, String sessionId,	String act){
		StringBuilder builder = new StringBuilder();
		builder.append("YOUR_TOKEN_SALT").append(TextUtils.isEmpty(sessionId) ? "" : sessionId)
		.append(TextUtils.isEmpty(act) ? "" : act)
		.append(TextUtils.isEmpty(studentId) ? "0" : studentId);
		return Md5Util.md5(builder.toString());
	}
	
	public static final void putCommonParams(Map<String, String> params, String act){
		// The id is turned into text by concatenation here, so the student_id that is sent and the
		// one that is signed are the same string.
		String studentId = UserInfo.getInstance().getStudentId()+"";
		String sessionId = UserInfo.getInstance().getSessionId();
		params.put(SOURCE, "34");
		params.put(STUDENT_ID, studentId);
		params.put(SESSION_ID, sessionId);
		params.put(VERSION, AppEnvironment.versionName);
		// Without an act, neither act nor token is added, so the request carries the identity
		// fields unsigned.
		if(null != act){
			params.put(ACT, act);
			params.put(TOKEN, createSign(studentId, sessionId, act));
		}
	}
	
	/**
	 * Does nothing when act is null; otherwise it sends a fixed guest identity and also adds
	 * versionCode, which putCommonParams does not.
	 */
	public static final void putGuestParams(Map<String, String> params, String act){
		if(null != act){
			params.put(STUDENT_ID, "0");
			params.put(SESSION_ID, "");
			params.put(SOURCE, "34");
			params.put(ACT, act);
			params.put(VERSION, AppEnvironment.versionName);
			params.put("versionCode",AppEnvironment.versionCode+"");
			// Signing with an empty student id makes createSign use "0", which matches the
			// student_id value put above.
			params.put(TOKEN, createSign("", "", act));
		}
	}
	
	/**
	 * url must be non-null because trim() is called on it; surrounding spaces are dropped, so "
	 * a.mp4 " becomes videoCdnUrl + "a.mp4".
	 */
	public static final String buildVideoUrl(String url){
		StringBuilder builder = new StringBuilder();
		builder.append(UrlConfig.videoCdnUrl).append(url.trim());
		return builder.toString();
	}
	
	/**
	 * Works like buildVideoUrl but on bokeccFileUrl; cc must be non-null.
	 */
	public static final String buildBokeccUrl(String cc){
		StringBuilder builder = new StringBuilder();
		builder.append(UrlConfig.bokeccFileUrl).append(cc.trim());
		return builder.toString();
	}
}
