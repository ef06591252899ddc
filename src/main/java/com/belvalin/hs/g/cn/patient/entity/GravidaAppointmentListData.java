/*
 * A list response whose entries carry only an id, a hospital and an appointment date, a narrower
 * view than the single-appointment response.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class GravidaAppointmentListData extends BaseListResponse<GravidaAppointmentListData.GravidaAppointmentInfo> {

    public static class GravidaAppointmentInfo {
        public String id;
        public String hospital;
        public String appointmentDate;
    }
}
