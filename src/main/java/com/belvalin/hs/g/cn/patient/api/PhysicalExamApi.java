/*
 * Sends a child physical-exam reservation as a signed POST whose JSON body is the given item. The
 * success item or the failure goes to the caller's callback.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationSuccessItem;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

public class PhysicalExamApi {
    private HttpUtil client = new HttpUtil();

    /**
     * 创建儿童体检预约
     */
    public void createReservation(ReservationItem item, final RequestCallback<ReservationSuccessItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.setJsonBody(item);
        params.setUrl("https://www.service.example/fusCN/api/childHealthCare/physicalExamination/reservation");
        client.post(params, callback);
    }
}
