/*
 * Fetches one page of the user's past papers of a given type and builds a PracticeStats list from
 * it. buildParams sends project, subject, page number and type. parseData expects the content to
 * be a JSON array and maps each element through parsePaper. papers stays null when the array is
 * empty, so callers must treat null as no results.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.PracticeStats;
import com.belrefen.util.http.RequestContext;

public class HistoryPaperListTask extends ApiResponse {

    private static final String HISTORY_PAPER_LIST_ACTION = "getHistoryPaperList";
    public List<PracticeStats>  papers;
    private int                 pageNum;
    private int                 paperType;

    public HistoryPaperListTask(RequestContext requestContext, short taskNo, int paperType, int pageNum) {
        super(requestContext, taskNo);
        this.paperType = paperType;
        this.pageNum = pageNum;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected void parseData(String content) throws Exception {
        JSONArray array = new JSONArray(content);
        // With an empty array this block is skipped and papers is never assigned.
        if (array != null && array.length() > 0) {
            int len = array.length();
            papers = new ArrayList<PracticeStats>(len);
            for (int i = 0; i < len; i++) {
                // Every element must be a JSON object: otherwise optJSONObject gives null, and
                // parsePaper calls optInt on it.
                papers.add(parsePaper(array.optJSONObject(i)));
            }
        }
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        params.put("page_num", "" + pageNum);
        // The paper type is sent under the key "etype".
        params.put("etype", "" + paperType);
        UrlConfig.putCommonParams(params, HISTORY_PAPER_LIST_ACTION);
        return params;
    }

    /**
     * Missing keys give 0.
     */
    private PracticeStats parsePaper(final JSONObject json) {
        PracticeStats paper = new PracticeStats();
        paper.setPdid(json.optInt("pdid"));
        paper.setStatus(json.optInt("status"));
        // The paper's "title" is stored as its label; a missing title gives an empty string.
        paper.setLabel(json.optString("title"));
        paper.setProjectId(json.optInt("project_id"));
        paper.setSubjectId(json.optInt("subject_id"));
        paper.setType(json.optInt("type"));
        return paper;
    }

}
