/*
 * Requests a paper built from knowledge points; the response is parsed by `AbstractPaperRequest`.
 * All parameters, including the caller's title, ids, count, rank and takeTest, are put in the map
 * once in the constructor. `buildParams` then returns that same map every time. Stored user
 * answers are skipped, so the new paper starts unanswered.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;

/**
 * 按知识点创建试卷
 */
public final class CreateExamPaperRequest extends AbstractPaperRequest {

    private String apiName = "createPaper";
    /**
     * Filled once in the constructor and returned unchanged by `buildParams`.
     */
    private Map<String, String> params = new ArrayMap<>();

    public CreateExamPaperRequest(RequestContext context, short requestID, String name, int icid,
                                  String ids, String num, String rank, int takeTest) {
        super(context, requestID);

        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        params.put("etype", "20");
        // A null or empty ids argument is sent as "" rather than null.
        params.put("icids", TextUtils.isEmpty(ids) ? "" : ids);
        params.put("num", num);
        params.put("type_flag", "point");
        params.put("items_type", "0");
        params.put("rank", rank);
        // The int arguments `icid` and `takeTest` are sent as decimal strings.
        params.put("top_icid", icid + "");
        params.put("title_test", name);
        params.put("one_icid_item_num", "0");
        params.put("takes_test", takeTest + "");
        params.put("from", "null");

        // Common parameters are added after all request-specific ones are in the map.
        UrlConfig.putCommonParams(params, apiName);
        url = UrlConfig.rootUrl;
        setSkipUserAnswers();
    }

    @Override
    protected final Map<String, String> buildParams() {
        return params;
    }
}
