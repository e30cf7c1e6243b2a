/*
 * Fetches the list of papers for the current exam type, project and subject. When the reply has
 * status 100, it builds papers from the data array.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class TestPaperRequest extends RequestThread {

  private String actName = "testPaper";

  public TestPaperRequest(RequestContext context, short requestCode) {
    super(context, requestCode);
    this.url = UrlConfig.rootUrl;
  }

  public ArrayList<PaperInfo> papers;

  @Override
  protected final Map<String, String> buildParams() {
    Map<String, String> map = new ArrayMap<String, String>();
    // act is put here explicitly and is also passed to putCommonParams.
    map.put("act", actName);
    map.put("type", ExamState.getMain().examType + "");
    map.put("project_id", UserInfo.getInstance().getProjectId());
    map.put("subject_id", UserInfo.getInstance().getSubjectId());
    UrlConfig.putCommonParams(map, actName);
    return map;
  }

  @Override
  protected final void onText(String str) throws Exception {

    if (null == str)
      return;

    JSONObject jo = new JSONObject(str);

    // Any status other than 100 leaves papers null. getInt and getJSONArray throw when status or
    // data is missing.
    if (jo.getInt("status") != 100) {
      return;
    }

    JSONArray ja = jo.getJSONArray("data");
    // An empty data array also leaves papers null rather than empty.
    if (ja.length() > 0) {
      papers = new ArrayList<>();
      PaperInfo pi;
      for (int i = 0; i < ja.length(); i++) {
        pi = new PaperInfo(ja.getJSONObject(i));
        papers.add(pi);
      }
    }

  }

}
