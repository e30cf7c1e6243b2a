/*
 * Requests a paper and parses it through `AbstractPaperRequest`, with stored user answers skipped.
 * The parameters are fixed in the constructor, so `etype` is `ExamState.getMain().examType` as it
 * was at construction time; later changes to it are not sent.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.http.RequestContext;

/**
 * 创建试卷
 */
public final class CreatePaperRequest extends AbstractPaperRequest {

    public String paperId;

    private String apiName = "createPaper";
    private Map<String, String> params = new ArrayMap<>();

    public CreatePaperRequest(RequestContext context, short requestID, String type) {
        super(context, requestID);

        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        params.put("project_id", UserInfo.getInstance().getProjectId());
        // The constructor's type argument is sent under the key "paper_id".
        params.put("paper_id", type);
        params.put("etype", "" + ExamState.getMain().examType);
        UrlConfig.putCommonParams(params, apiName);
        setSkipUserAnswers();
    }

    @Override
    protected final Map<String, String> buildParams() {
        // The URL is set here, just before the parameters are used, rather than in the
        // constructor.
        url = UrlConfig.rootUrl;
        return params;
    }

}
