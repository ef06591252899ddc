/*
 * Fetches a doctor's schedule for a date range.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

public class SchedulingApi {
    private HttpUtil httpClient = new HttpUtil();

    public void listScheduling(String doctorId, String startDate, String endDate, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // The doctor id goes under the all-lowercase key "doctorid", unlike the camel-case keys
        // used elsewhere.
        params.addParam("doctorid", doctorId);
        params.addParam("startDate", startDate);
        params.addParam("endDate", endDate);
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/scheduling", params, callback);
    }
}
