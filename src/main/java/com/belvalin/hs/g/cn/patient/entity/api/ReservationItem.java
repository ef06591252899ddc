/*
 * Serializable request object for booking an appointment. It holds the chosen schedule slot, the
 * patient's identity and contact details, and insurance card data, all as strings with plain
 * accessors. Nothing is validated or formatted here: dates and times are stored exactly as the
 * caller sets them, so they must already be in the form the receiving side expects.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

import java.io.Serializable;

/**
 * 预约申请
 */
public class ReservationItem implements Serializable {
    /**
     * hosOrgCode, scheduleDate, startTime, endTime and timeRange are independent strings; nothing
     * here checks that timeRange agrees with startTime and endTime.
     */
    private String hosOrgCode;
    private String scheduleDate;
    private String startTime;
    private String endTime;
    private String timeRange;
    /**
     * scheduleId, numSourceId and resourceCode are ids copied through unchanged; none is derived
     * from another.
     */
    private String scheduleId;
    private String numSourceId;
    private String resourceCode;
    /**
     * The patient fields run from userName to userCardType, then the two insurance fields. An
     * unset field stays null, and depending on the serializer it may be left out of the request
     * rather than sent empty.
     */
    private String userName;
    private String userCardId;
    private String userPhone;
    private String birthNo;
    private String userCardType;
    private String insuranceCardNo;
    private String insuranceCardType;

    public String getHosOrgCode() {
        return hosOrgCode;
    }

    public void setHosOrgCode(String hosOrgCode) {
        this.hosOrgCode = hosOrgCode;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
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

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getNumSourceId() {
        return numSourceId;
    }

    public void setNumSourceId(String numSourceId) {
        this.numSourceId = numSourceId;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getBirthNo() {
        return birthNo;
    }

    public void setBirthNo(String birthNo) {
        this.birthNo = birthNo;
    }

    public String getUserCardType() {
        return userCardType;
    }

    public void setUserCardType(String userCardType) {
        this.userCardType = userCardType;
    }

    public String getInsuranceCardNo() {
        return insuranceCardNo;
    }

    public void setInsuranceCardNo(String insuranceCardNo) {
        this.insuranceCardNo = insuranceCardNo;
    }

    public String getInsuranceCardType() {
        return insuranceCardType;
    }

    public void setInsuranceCardType(String insuranceCardType) {
        this.insuranceCardType = insuranceCardType;
    }
}
