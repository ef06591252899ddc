/*
 * Wraps the pregnancy appointment endpoints: submitting an appointment, checking one by id card,
 * hospital and date, and listing a hospital's doctors in two forms. Each call builds fresh params
 * and hands them to the shared HTTP helper with the caller's callback, so results arrive only
 * through that callback.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

import java.util.HashMap;

public class GravidaApi {
    private HttpUtil httpClient = new HttpUtil();

    public void submitAppointment(PuerperaBookInfo info, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // The whole booking object is sent as the JSON body.
        params.setJsonBody(info);
        this.httpClient.post("https://www.patient-portal.example/fusCN/api/gravida/appointment", params, callback);
    }

    public void listHospitalDoctors(String hospitalId, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // Uses the v2 doctor path, unlike the filtered listing below.
        params.setUrl("https://www.patient-portal.example/fusCN/api/hospital/v2/" + hospitalId + "/doctor");
        this.httpClient.get(params, callback);
    }

    public void checkAppointment(String idcardNo, String hospitalId, String appointmentDate, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("idcardNo", idcardNo);
        params.addParam("hospitalId", hospitalId);
        params.addParam("appointmentDate", appointmentDate);
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/gravida/appointment/check", params, callback);
    }

    /**
     * Caller options go in first as query params, then the URL is set to the non-v2 doctor path;
     * the hospital id is appended as given.
     */
    public void listHospitalDoctorsFiltered(String hospitalId, HashMap<String, String> options, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(options);
        params.setUrl("https://www.patient-portal.example/fusCN/api/hospital/" + hospitalId + "/doctor");
        this.httpClient.get(params, callback);
    }
}
