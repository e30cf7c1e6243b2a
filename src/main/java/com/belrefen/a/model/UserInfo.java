/*
 * Holds a user's account profile, with a shared instance that is created on first use and read by
 * the request builders. Users parsed from a login-style JSON object are merged into the shared one
 * by copyFrom, through replaceAndSave or restoreUser, and written or read through UserStore.
 * isLoggedIn, and containsSubject through it, always judge the shared instance's studentId and
 * sessionId, whichever object they are called on. The no-path subject ids are kept as an int array
 * in memory and as a comma-separated string through getNoPathSubjectsString and setNoPathSubjects.
 */
package com.belrefen.a.model;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.session.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public final class UserInfo {
	
	/**
	 * Set only inside getInstance and never reset, so every caller shares one object for the life
	 * of the process.
	 */
	private static UserInfo instance = null;
	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 学员ID
	 */
	private int studentId;
	
	/**
	 * 会员ID
	 */
	private int memberId;
	
	/**
	 * sessionId
	 */
	private String sessionId;
	
	/**
	 * 用户ID
	 */
	private int uid;
	
	/**
	 * 头像
	 */
	private String avatar;

	/**
	 * 头像更新时间
	 */
	private long avatarUpdateTime;
	
	/**
	 * 电话号码
	 */
	private String phone;

	private String city;

	/**
	 * 邮箱
	 */
	private String email;
	
	/**
	 * Every new instance gets these defaults, including those parsed from JSON, because this()
	 * runs the field initializers. restoreUser is the only shown path that copies projectId,
	 * subjectId and categoryId from another instance.
	 */
	private String projectId = "4";
	
	/**
	 * 当前专业ID
	 */
	private String subjectId = "26";
	/**
	 * No setter is shown, so only restoreUser assigns this; it stays null until then.
	 */
	private String categoryId;
	
	private int type;
	
	/**
	 * Null when no ids were given. removeCurrentSubject writes 0 over matching ids instead of
	 * shrinking the array, so 0 entries can appear here.
	 */
	private int[] noPathSubjects;
	
	public UserInfo(){}
	
	/**
	 * Missing keys give 0 or empty strings, not nulls. avatarUpdateTime is the parse time, so each
	 * parse changes the avatar URL timestamp.
	 */
	public UserInfo(JSONObject o){
		this();
		memberId = o.optInt("membersId");
		studentId = o.optInt("studentId");
		nickname = o.optString("nickname");
		sessionId = o.optString("sessionId");
		uid = o.optInt("uid");
		avatar = o.optString("img");
		phone = o.optString("phone");
		email = o.optString("email");
		city = o.optString("city");
		avatarUpdateTime = System.currentTimeMillis();
		JSONObject j_user_other_data = o.optJSONObject("user_other_data");
		if (j_user_other_data != null) {
			JSONArray noPathSubjects = j_user_other_data.optJSONArray("no_path_subject");
			// A missing or empty array leaves the field null rather than zero-length, and every
			// reader treats both the same way.
			if (noPathSubjects != null && noPathSubjects.length() > 0) {
				int length = noPathSubjects.length();
				this.noPathSubjects = new int[length];
				for (int i = 0; i < length; i++) {
					// optInt gives 0 for an entry that is not a number.
					int id = noPathSubjects.optInt(i);
					this.noPathSubjects[i] = id;
				}
			}
		}
	}
	
	public static final UserInfo getInstance(){
		// Locking on the class makes concurrent first calls create only one instance.
		synchronized (UserInfo.class){
			if(instance == null){
				instance = new UserInfo();
			}
		}
		return instance;
	}

	/**
	 * 将当前专业id从未排课专业中标记去除
	 */
	public void removeCurrentSubject(){
		// Throws NumberFormatException if subjectId is null or not a decimal integer. Example:
		// array [26, 30] with subjectId "26" becomes [0, 30].
		int curSubjectId = Integer.parseInt(subjectId);
		if ( noPathSubjects != null && noPathSubjects.length > 0) {
			for (int i = 0; i < noPathSubjects.length; i++) {
				if (noPathSubjects[i] == curSubjectId) {
					noPathSubjects[i] = 0;
				}
			}
		}
	}

	public String getNoPathSubjectsString(){
		String noPathSubjectsStr = "";
		if ( noPathSubjects != null && noPathSubjects.length > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < noPathSubjects.length; i++) {
				stringBuilder.append(',');
				stringBuilder.append(noPathSubjects[i]);
			}
			// Each id is preceded by a comma, and the leading one is dropped here. Example: [3, 7]
			// builds ",3,7", which becomes "3,7". A null array gives "".
			noPathSubjectsStr = stringBuilder.substring(1);
		}
		return noPathSubjectsStr;
	}

	public void setNoPathSubjects(String noPathSubjectsStr){
		// Null or empty input leaves the existing array untouched. A piece that is not an integer,
		// such as the empty middle piece of "3,,7", throws NumberFormatException after the new,
		// partly filled array has already been assigned.
		if ( !TextUtils.isEmpty(noPathSubjectsStr)) {
			String[] noPathSubjectsArr = noPathSubjectsStr.split(",");
			noPathSubjects = new int[noPathSubjectsArr.length];
			for (int i = 0; i < noPathSubjectsArr.length; i++) {
				noPathSubjects[i] = Integer.parseInt(noPathSubjectsArr[i]);
			}
		}
	}

	/**
	 * 检测当前专业是否是未排课的专业
	 */
	public boolean isCurrentSubjectNoPath(){
		// Reads the shared instance's subjectId but checks this object's array through
		// containsSubject.
		int curSubjectId = Integer.parseInt(getInstance().subjectId);
		return containsSubject(curSubjectId);
	}

	public boolean containsSubject(int subjectId){
		boolean isContains = false;
		// Returns false whenever the shared user is logged out, even if the id is in the array.
		if ( isLoggedIn() && noPathSubjects != null && noPathSubjects.length > 0) {
			for (int i = 0; i < noPathSubjects.length; i++) {
				if (noPathSubjects[i] == subjectId) {
					isContains = true;
					break;
				}
			}
		}
		return isContains;
	}

	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public final String getSessionId() {
		// Returns "" instead of null, so callers can concatenate or send it directly.
		return sessionId == null ? "" : sessionId;
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAvatarUpdateTime(long avatarUpdateTime) {
		this.avatarUpdateTime = avatarUpdateTime;
	}

	public long getAvatarUpdateTime() {
		return avatarUpdateTime;
	}

	/**
	 * 带更新时间的头像。
	 * @return 头像地址加时间戳参数
	 */
	public String getAvatarUrlWithTimestamp(){
		// e.g. avatar "a.png" with avatarUpdateTime 1500 gives "a.png?time=1500".
		return avatar + "?time=" + avatarUpdateTime;
	}

	@Override
	public String toString() {
		return "";
	}
	
	public void saveUser(Context ctx){
		// Writes the shared instance, not this object, and only while the shared user is logged
		// in; otherwise nothing is stored.
		if(isLoggedIn()){
			UserStore.saveUser(ctx,
					UserInfo.getInstance());
		}
	}

	public void replaceAndSave(Context ctx, UserInfo newUser){
		// The profile fields are copied into this object, but newUser itself is what gets stored.
		// Its projectId, subjectId and categoryId are stored as newUser holds them, which are the
		// defaults if it was parsed from JSON.
		copyFrom(newUser);
		UserStore.saveUser(ctx, newUser);
	}

	/**
	 * On the shared instance, studentId 0 and an empty sessionId make isLoggedIn false. Project,
	 * subject and category ids, type and avatarUpdateTime are kept.
	 */
	public void clearUser(Context ctx){
		city = "";
		email = "";
		avatar = "";
		memberId = 0;
		nickname = "";
		phone = "";
		sessionId = "";
		studentId = 0;
		uid = 0;
		noPathSubjects = null;
		UserStore.saveUser(ctx, null);
	}
	
	public void restoreUser(Context ctx){
		// Does nothing when nothing was stored. Otherwise it also takes the three ids that
		// copyFrom leaves out.
		UserInfo savedUser = UserStore.loadUser(ctx);
		if(savedUser != null){
			copyFrom(savedUser);
			projectId = savedUser.projectId;
			subjectId = savedUser.subjectId;
			categoryId = savedUser.categoryId;
		}
	}

	/**
	 * Whether is logged in.
	 * 
	 * @return true if studentId > 0 and sessionId is not empty
	 */
	public boolean isLoggedIn() {
		UserInfo u = getInstance();
		return u.studentId > 0 && !TextUtils.isEmpty(u.sessionId);
	}

	/**
	 * The noPathSubjects array is shared by reference, not copied, so a later removeCurrentSubject
	 * on either object changes both. projectId, subjectId, categoryId and type are not copied.
	 */
	private void copyFrom(UserInfo savedUser) {
		city = savedUser.city;
		email = savedUser.email;
		avatar = savedUser.avatar;
		memberId = savedUser.memberId;
		nickname = savedUser.nickname;
		phone = savedUser.phone;
		sessionId = savedUser.sessionId;
		studentId = savedUser.studentId;
		uid = savedUser.uid;
		avatarUpdateTime = savedUser.avatarUpdateTime;
		noPathSubjects = savedUser.noPathSubjects;
	}
	
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public String getProjectId() {
		return projectId;
	}
	
	public String getSubjectId() {
		return subjectId;
	}
	
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
