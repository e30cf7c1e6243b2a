/*
 * Sends a correction report for a question to the root URL with the "correct" action. The report
 * carries the question id, course id, error type and a free-text description, and the reply is not
 * parsed.
 */
package com.belrefen.tiku.exam;

import java.util.HashMap;
import java.util.Map;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;

/**
 * 题目纠正
 *
 */
public class CorrectRequest extends ApiResponse {
    /**
     * A predefined errorType value that callers can pass to the constructor. This class does not
     * refer to it anywhere else.
     */
    public static final int ERROR_TYPE_APPLY_VIDEO = 0X09;
    private int questionId;
    private int courseId;
    private int errorType;
    private String errorString;

    public CorrectRequest(int questionId, int courseId, int errorType, String errorString, RequestContext context, short requestCode) {
        super(context, requestCode);
        this.questionId = questionId;
        this.courseId = courseId;
        this.errorType = errorType;
        this.errorString = errorString;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("question_id", questionId + "");
        // A courseId of 0 is sent as is. For example, question 42 with course 0
        // sends course_id 0.
        map.put("course_id", courseId + "");
        map.put("error_type", errorType + "");
        // errorString goes into the map unchanged, so a null description is stored as a null
        // value.
        map.put("error_string", errorString);
        UrlConfig.putCommonParams(map, "correct");
        return map;
    }


    @Override
    protected void parseData(String data) throws Exception {

    }
}
