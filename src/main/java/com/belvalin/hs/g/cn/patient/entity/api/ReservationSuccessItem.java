/*
 * Serializable booking result from the API with accessor pairs, plus a conversion that copies its
 * display fields into a SubscribeItem.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

import java.io.Serializable;

/**
 * 预约结果
 */
public class ReservationSuccessItem implements Serializable {
    /**
     * id and orderId stay only on this object; toSubscribeItem does not carry them over.
     */
    private String id;
    private String hospitalName;
    private String hospitalAddress;
    private String scheduleDate;
    private String timeRange;
    private String startTime;
    private String endTime;
    private String orderId;
    private String numPassword;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(String hospitalAddress) {
        this.hospitalAddress = hospitalAddress;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNumPassword() {
        return numPassword;
    }

    public void setNumPassword(String numPassword) {
        this.numPassword = numPassword;
    }

    /**
     * Builds a new SubscribeItem on each call. hospitalAddress goes to address, scheduleDate to
     * date and numPassword to numberPassword, while hospital name, time range and start and end
     * times keep their names. Null source fields pass through as null, and any SubscribeItem field
     * not set here keeps that class's default.
     */
    public SubscribeItem toSubscribeItem() {
        SubscribeItem info = new SubscribeItem();

        info.setHospitalName(hospitalName);
        info.setAddress(hospitalAddress);
        info.setDate(scheduleDate);
        info.setTimeRange(timeRange);
        info.setStartTime(startTime);
        info.setEndTime(endTime);

        info.setNumberPassword(numPassword);
        return info;
    }
}
