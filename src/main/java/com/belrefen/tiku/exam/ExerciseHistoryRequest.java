/*
 * Requests one page of the user's exercise history for the current project and subject, and turns
 * each data entry into a PaperRecord with its detail list. On status 100, historyList is created
 * even when data is absent or empty, so a non-null list marks a successful reply. Any other status
 * leaves historyList untouched and stores the server's ret text in errorMessage. The page number
 * is public and is sent as page_num.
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
import com.belrefen.tiku.model.PaperRecord;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class ExerciseHistoryRequest extends RequestThread {

    public int pageNum;
    public List<PaperRecord> historyList;
    public String errorMessage;

    public ExerciseHistoryRequest(RequestContext context, short actionId, int pageNum) {
        super(context, actionId);
        this.pageNum = pageNum;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        // pageNum goes out as text; for example, page 2 sends page_num "2". No range check is made
        // here.
        params.put("page_num", "" + pageNum);
        UrlConfig.putCommonParams(params, "exerciesHistoryList");
        return params;

    }

    @Override
    protected void onText(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        int status = jsonObject.optInt("status");
        if (status == 100) {
            historyList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws if an entry is not an object, which ends the whole
                    // parse instead of skipping that entry.
                    PaperRecord paperRecord = parseHistory(jsonArray.getJSONObject(i));
                    historyList.add(paperRecord);
                }
            }
        } else {
            errorMessage = jsonObject.optString("ret");
        }
    }

    /**
     * Builds one record from a history entry. Missing numeric fields become 0, and the paper list
     * id is always 0.
     */
    private PaperRecord parseHistory(JSONObject jsonObject) {
        PaperRecord paperRecord = new PaperRecord();
        paperRecord.setPdid(jsonObject.optInt("pdid"));
        paperRecord.setPaperListId(0);
        paperRecord.setProjectId(jsonObject.optInt("project_id"));
        paperRecord.setStatus(jsonObject.optInt("status"));
        paperRecord.setSubjectId(jsonObject.optInt("subject_id"));
        // sub_time is read as a long, so values beyond the int range are kept.
        paperRecord.setSubTime(jsonObject.optLong("sub_time"));
        paperRecord.setTitle(jsonObject.optString("title"));
        paperRecord.setType(jsonObject.optInt("type"));
        JSONArray jsonArray = jsonObject.optJSONArray("history_paper_list");
        if (null != jsonArray) {
            if (jsonArray.length() > 0) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // optJSONObject yields null for a non-object entry, and PaperDetail.fromJson
                    // receives that null as it is.
                    paperRecord.addDetail(PaperRecord.PaperDetail.fromJson(jsonArray.optJSONObject(i)));
                }
            }
        }
        return paperRecord;
    }
}
