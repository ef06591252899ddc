/*
 * Builds signed requests for child physical exams, vaccinations, maternal appointments and
 * reservations, and hands them to HttpUtil with the caller's callback. Detail calls put the id
 * into the URL path. List calls pass the caller's map as request parameters. Cancellation is the
 * only POST.
 */
package com.belvalin.hs.g.cn.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.g.cn.patient.entity.OrderInfoItem;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

import java.util.HashMap;

public class HealthCareApi {
    private HttpUtil client = new HttpUtil();

    /*儿童体检单*/
    public void getPhysicalExamDetail(String id, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // TextUtils.isEmpty treats null as empty, so a null or empty id requests the bare path
        // ending in a slash instead of appending the text "null".
        params.setUrl("https://www.service.example/fusCN/api/childHealthCare/physicalExamination/" + (TextUtils.isEmpty(id) ? "" : id));
        client.get(params, callback);
    }

    public void listPhysicalExams(HashMap<String, String> paramMap, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // Each entry of paramMap becomes a request parameter as given.
        params.addParams(paramMap);
        client.get("https://www.service.example/fusCN/api/childHealthCare/physicalExamination/list", params, callback);
    }
    /*儿童体检单*/

    /*接种单*/
    public void getVaccinationDetail(String id, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.setUrl("https://www.service.example/fusCN/api/childHealthCare/vaccination/" + (TextUtils.isEmpty(id) ? "" : id));
        client.get(params, callback);
    }

    public void listVaccinations(HashMap<String, String> paramMap, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(paramMap);
        client.get("https://www.service.example/fusCN/api/childHealthCare/vaccination/list", params, callback);
    }
    /*接种单*/

    /*产妇预约*/
    public void getAppointmentDetail(String id, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.setUrl("https://www.service.example/fusCN/api/gravida/appointment/" + (TextUtils.isEmpty(id) ? "" : id));
        client.get(params, callback);
    }

    public void listAppointments(HashMap<String, String> paramMap, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(paramMap);
        client.get("https://www.service.example/fusCN/api/gravida/appointment/list", params, callback);
    }
    /*产妇预约*/

    /*取消预约*/
    public void cancelReservation(String reservationId, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // reservationId is appended without a check, so callers must pass a non-empty id.
        params.setUrl("https://www.service.example/fusCN/api/hospital/classA/reservations/cancel/" + reservationId);
        client.post(params, callback);
    }
    /*取消预约*/

    public void listReservations(HashMap<String, String> paramMap, RequestCallback<OrderInfoItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(paramMap);
        client.get("https://www.service.example/fusCN/api/hospital/classA/reservations", params, callback);
    }
}
