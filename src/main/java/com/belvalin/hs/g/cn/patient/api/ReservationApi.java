/*
 * Posts vaccination reservations and looks up bookable schedule slots. getSchedule sends the same
 * hospital code and date range to one of three schedule endpoints, chosen by type.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationSuccessItem;
import com.belvalin.hs.g.cn.patient.entity.api.ScheduleItem;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

public class ReservationApi {
    private HttpUtil client = new HttpUtil();

    /**
     * 创建疫苗接种预约
     */
    public void createVaccinationReservation(ReservationItem item, final RequestCallback<ReservationSuccessItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        // The item becomes the JSON request body and the URL is set on params, so client.post
        // receives no separate URL.
        params.setJsonBody(item);
        params.setUrl("https://www.service.example/fusCN/api/childHealthCare/vaccination/reservation");
        client.post(params, callback);
    }
    /**
     * 预约可用时间
     */
    public void getSchedule(String type, String hosOrgCode, String startDate,
                                                String endDate, RequestCallback<ScheduleItem> callback) {

        SignedRequestParams params = new SignedRequestParams();
        params.addParam("hosOrgCode", hosOrgCode);
        params.addParam("startDate", startDate);
        params.addParam("endDate", endDate);

        String url = "";

        // Type strings are matched exactly against "vaccinate", "examine" and "puerpera". No
        // endpoint is selected for any other value, yet the request is still sent.
        if ("vaccinate".equals(type)) {
            // 疫苗接种
            url = "https://www.service.example/fusCN/api/childHealthCare/vaccination/schedulingInfo";
        } else if ("examine".equals(type)) {
            // 儿童体检
            url = "https://www.service.example/fusCN/api/childHealthCare/physicalExamination/schedulingInfo";
        } else if ("puerpera".equals(type)) {
            // 产妇预约
            url = "https://www.service.example/fusCN/api/gravida/appointment/schedule";
        }

        client.get(url, params, callback);
    }
}
