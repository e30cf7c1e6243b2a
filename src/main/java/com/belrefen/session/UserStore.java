/*
 * Stores the logged-in user's fields in the private SharedPreferences file "user" and rebuilds a
 * UserInfo from them, with small getters and setters for single keys in the same file. The
 * "memberid" key marks a stored user: saveUser writes it, and loadUser returns null without it.
 * Each method handles a null Context by returning a default or doing nothing.
 */
package com.belrefen.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrefen.a.model.UserInfo;

public final class UserStore {
  private UserStore() {
  }

  private static final String PREFS_NAME = "user";

  public static boolean saveUser(Context context, UserInfo user) {
    if (context == null) {
      return false;
    }
    SharedPreferences prefs = context
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    // A null user clears every key except phone, which is read first and written back in the same
    // edit. memberid is removed with the rest, so loadUser returns null afterwards, and url_status
    // goes back to its default.
    if (user == null) {
      String phone = prefs.getString("phone", "");
      return prefs.edit().clear().putString("phone", phone).commit();
    }

    // commit writes synchronously and returns whether the write succeeded, whereas the single-key
    // setters below use apply and return at once.
    return prefs.edit().putInt("memberid", user.getMemberId())
        .putString("sessionid", user.getSessionId())
        .putInt("uid", user.getUid()).putString("img", user.getAvatar())
        .putString("nickname", user.getNickname())
        .putString("email", user.getEmail())
        .putInt("studentId", user.getStudentId())
        .putString("city", user.getCity())
        .putString("phone", user.getPhone())
        .putString("projectId", user.getProjectId())
        .putString("noPathSubjects", user.getNoPathSubjectsString())
        .putString("subjectId", user.getSubjectId())
        .putLong("avatarModifyTime", user.getAvatarUpdateTime()).commit();
  }

  public static UserInfo loadUser(Context context) {
    if (context == null) {
      return null;
    }
    SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);

    // Without memberid no user counts as saved, even if other keys remain.
    if (!sp.contains("memberid")) {
      return null;
    }

    UserInfo user = new UserInfo();
    user.setCity(sp.getString("city", ""));
    user.setMemberId(sp.getInt("memberid", 0));
    user.setSessionId(sp.getString("sessionid", ""));
    user.setStudentId(sp.getInt("studentId", 0));
    user.setUid(sp.getInt("uid", 0));
    user.setAvatar(sp.getString("img", ""));
    user.setEmail(sp.getString("email", ""));
    user.setNickname(sp.getString("nickname", ""));
    user.setPhone(sp.getString("phone", ""));
    // Missing subject and project ids fall back to fixed non-empty defaults, not to empty strings.
    user.setSubjectId(sp.getString("subjectId", "28"));
    user.setProjectId(sp.getString("projectId", "5"));
    user.setAvatarUpdateTime(sp.getLong("avatarModifyTime", 0L));
    user.setNoPathSubjects(sp.getString("noPathSubjects", ""));

    return user;
  }

  public static boolean saveAvatarModifyTime(Context context, long modifyTime) {
    if (context == null) {
      return false;
    }
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        .edit().putLong("avatarModifyTime", modifyTime).commit();
  }

  public static void saveSubjectId(Context context, String subjectId) {
    if (context == null) {
      return;
    }
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putString("subjectId", subjectId).apply();
  }


  public static String getPhone(Context context) {
    if (context == null) {
      return "";
    }
    // Returns "" when no phone is stored.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString("phone", "");
  }


  /**
   * Takes its value from the shared UserInfo instance, not from a parameter, so that instance must
   * already hold the current list.
   */
  public static void saveNoPathSubjects(Context context) {
    if (context == null)
      return;
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putString("noPathSubjects", UserInfo.getInstance().getNoPathSubjectsString()).apply();
  }

  /**
   * Returns 0 when the key is unset, including after saveUser(null) clears the file.
   */
  public static int getUrlStatus(Context context) {
    if (context == null) {
      return 0;
    }
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("url_status", 0);
  }

  public static void saveUrlStatus(Context context, int status) {
    if (context == null) {
      return;
    }
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("url_status", status).apply();
  }
}
