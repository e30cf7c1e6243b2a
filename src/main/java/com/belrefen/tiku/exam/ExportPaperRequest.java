/*
 * Sends a paper id and a paper list id to the root URL under the exportPaper API. This class adds
 * no response handling of its own beyond what AbstractPaperRequest provides. Unlike the
 * user-scoped requests, it sends no project or subject id.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;

public class ExportPaperRequest extends AbstractPaperRequest {

    private int paperId;
    private int paperListId;
    private static final String API_NAME = "exportPaper";

    public ExportPaperRequest(RequestContext context, short actionId, int paperId, int paperListId) {
        super(context, actionId);
        this.paperId = paperId;
        this.paperListId = paperListId;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        // Both ids go out as decimal text; for example, paper 40 in list 3 gives pdid "40" and
        // pdlid "3".
        params.put("pdid", "" + paperId);
        params.put("pdlid", "" + paperListId);
        UrlConfig.putCommonParams(params, API_NAME);
        return params;
    }
}
