/*
 * Requests one page of charged papers for the current project and subject and turns the response
 * array into `PaperItem` objects. The page number is fixed at construction, `is_finish` is always
 * "1", and `parseData` fills `chargePapers` in response order.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.util.http.RequestContext;

public final class ChargePaperRequest extends ApiResponse {

    /**
     * Null when the response array is empty.
     */
    public List<PaperItem> chargePapers;
    private String apiName = "getChargePaper";
    private int pageNum;

    public ChargePaperRequest(int num, short requestID, RequestContext context) {
        super(context, requestID);
        // No paging state is kept here, so each page needs its own request object.
        pageNum = num;
        url = UrlConfig.rootUrl;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance()
                .getProjectId());
        params.put("subject_id", UserInfo.getInstance()
                .getSubjectId());
        params.put("page_num", "" + pageNum);
        params.put("is_finish", "1");
        UrlConfig.putCommonParams(params, apiName);
        return params;
    }

    @Override
    protected final void parseData(String jsonString) throws Exception {
        // The body must be a JSON array; `new JSONArray` throws otherwise, and an empty array
        // returns early with `chargePapers` left null.
        JSONArray array = new JSONArray(jsonString);
        if (array == null || array.length() <= 0) {
            return;
        }
        chargePapers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each entry goes through `PaperItem.parse`; `getJSONObject` throws for a non-object
            // entry.
            chargePapers.add(PaperItem.parse(array.getJSONObject(i)));
        }
    }
}
