/*
 * A list response of examination bookings; each entry carries reservation and order identifiers,
 * hospital code and address, schedule date, visit number, time window and a number password, all
 * as strings.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class PhysicalExaminationListData extends BaseListResponse<PhysicalExaminationListData.PhysicalExaminationInfo> {

    public static class PhysicalExaminationInfo {

        public String reservationId;
        public String hospitalName;
        public String scheduleDate;
        public String visitNo;
        public String orderId;

        public String hosOrgCode;
        public String numSourceDetailId;

        public String timeRange;
        public String startTime;
        public String endTime;

        public String hospitalAddress;

        /**
         * Same-named field as the numPassword that PuerperaReservationInfo passes on to its result
         * views.
         */
        public String numPassword;

    }
}
