/*
 * Asks the server to cancel one question from the user's wrong-item list. It sends the question id
 * with the current project and subject. The outcome is stored in success and message and also in
 * the shared ExamState.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 取消错题
 * 
 */
public class CancelErrorItemRequest extends RequestThread {
    private static final String actionName = "cancelErrorItem";
    private Question question;
    public boolean success;//是否成功
    public String message;//提示消息

    public CancelErrorItemRequest(RequestContext context, short requestCode, Question question) {
        super(context, requestCode);
        // The question is only read when buildParams runs, so it must not be null by then.
        this.question = question;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("project_id", UserInfo.getInstance().getProjectId());
        map.put("subject_id", UserInfo.getInstance().getSubjectId());
        map.put("item_id", question.getQuestionId() + "");

        UrlConfig.putCommonParams(map, actionName);
        return map;
    }

    @Override
    protected void onText(String str1) throws Exception {
        JSONObject jo = new JSONObject(str1);
        // Only status 3666 counts as success. The result is copied into the shared ExamState, so a
        // failure also sets wrongItemCancelled to false.
        success = 3666 == jo.optInt("status");
        ExamState.getMain().wrongItemCancelled = success;
        // message is read from "ret" whatever the status, so it is also filled on success. A
        // missing ret gives an empty string.
        message = jo.optString("ret");
    }
}
