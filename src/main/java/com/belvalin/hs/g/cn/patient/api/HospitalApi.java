/*
 * Calls for the registration flow, walking from hospitals to their departments, to each
 * department's doctors, then to number-source schedules and booking one. Path segments are built
 * by plain concatenation of the ids the caller got from the earlier step. The three listings take
 * paged callbacks; booking and schedules take plain ones.
 */
package com.belvalin.hs.g.cn.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.g.cn.patient.entity.DoctorOrderItem;
import com.belvalin.hs.g.cn.patient.entity.api.DepartmentItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

public class HospitalApi {
    private HttpUtil httpClient = new HttpUtil();

    public void listHospitals(PagedApiCallback<RegisterHospitalItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/hospital/classA", params, callback);
    }

    public void listDepartments(String hospitalId, PagedApiCallback<DepartmentItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/hospital/classA/" + hospitalId + "/depts", params, callback);
    }

    /**
     * The doctor list depends on orderNumType, sent as a query param beside the path ids.
     */
    public void listDoctors(String hospitalId, String departmentId, String orderNumType, PagedApiCallback<RegisterDoctorItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("orderNumType", orderNumType);
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/hospital/classA/" + hospitalId + "/depts/" + departmentId + "/doctors", params, callback);
    }

    /**
     * Posts to the same numSource path that listSchedules reads; the timePeriod argument is sent
     * under the name orderNumType so both calls use the same key.
     */
    public void submitNumSourceOrder(String hospitalId, String departmentId, String scheduleId, String numSourceId, String timePeriod, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.setUrl("https://www.patient-portal.example/fusCN/api/hospital/classA/" + hospitalId + "/depts/" + departmentId + "/numSource");
        params.addParam("scheduleId", scheduleId);
        params.addParam("numSourceId", numSourceId);
        params.addParam("orderNumType", timePeriod);
        this.httpClient.post(params, callback);
    }

    /**
     * The date range and orderNumType are always sent; callers supply the dates in whatever text
     * form the server expects.
     */
    public void listSchedules(String hospitalId, String departmentId, String startDate, String endDate, String doctorId, String orderNumType, RequestCallback<DoctorOrderItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.setUrl("https://www.patient-portal.example/fusCN/api/hospital/classA/" + hospitalId + "/depts/" + departmentId + "/numSource");
        params.addParam("startDate", startDate);
        params.addParam("endDate", endDate);
        // doctorId is optional: null or empty omits it, so the listing covers the whole
        // department.
        if (!TextUtils.isEmpty(doctorId)) {
            params.addParam("doctorId", doctorId);
        }
        params.addParam("orderNumType", orderNumType);
        this.httpClient.get(params, callback);
    }
}
