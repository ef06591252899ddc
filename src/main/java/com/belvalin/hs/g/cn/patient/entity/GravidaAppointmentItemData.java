/*
 * Response body for a single appointment that extends the shared base response with the hospital,
 * date, queue number, time window and address as strings.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseResponse;

public class GravidaAppointmentItemData extends BaseResponse {

    public String id;
    public String hospital;
    public String appointmentDate;
    public String no;

    public String timeRange;
    public String startTime;
    public String endTime;

    public String hospitalAddress;
}
