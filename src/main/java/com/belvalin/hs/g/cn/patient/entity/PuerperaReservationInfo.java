/*
 * Result of a maternity reservation that converts itself into the two view types used to show a
 * booking, copying shared fields one by one into new objects on each call.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.cn.patient.entity.api.ReservationSuccessItem;
import com.belvalin.hs.g.cn.patient.entity.api.SubscribeItem;

import java.io.Serializable;

public class PuerperaReservationInfo implements Serializable {

    public String id;
    public String hospital;
    public String appointmentDate;
    public String no;
    public String numPassword;

    public String timeRange;
    public String startTime;
    public String endTime;

    public String hospitalAddress;

    /**
     * Maps fields whose names differ: appointmentDate becomes the schedule date and no becomes the
     * order id, while id is not copied.
     */
    public ReservationSuccessItem toReservationSuccessItem() {
        ReservationSuccessItem info = new ReservationSuccessItem();
        info.setScheduleDate(appointmentDate);
        info.setHospitalName(hospital);
        info.setHospitalAddress(hospitalAddress);
        info.setTimeRange(timeRange);
        info.setStartTime(startTime);
        info.setEndTime(endTime);

        info.setOrderId(no);
        info.setNumPassword(numPassword);
        return info;
    }

    /**
     * Builds a subscription view with the hospital, address, date, time window and number
     * password; unlike the other conversion, it carries over neither no nor id.
     */
    public SubscribeItem toSubscribeItem() {
        SubscribeItem info = new SubscribeItem();

        info.setHospitalName(hospital);
        info.setAddress(hospitalAddress);
        info.setDate(appointmentDate);
        info.setTimeRange(timeRange);
        info.setStartTime(startTime);
        info.setEndTime(endTime);

        info.setNumberPassword(numPassword);
        return info;
    }
}
