/*
 * Mutable bean describing one bookable schedule slot for a doctor, including identifiers, the date
 * and time window, how many places remain, and the visit cost. Every value is a String behind a
 * plain getter and setter pair, so numeric-looking values arrive unparsed and callers convert
 * them. Setters do no validation; null and malformed text are stored exactly as given.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class DoctorOrderItem {
    /**
     * Fields have default package access, so classes in this package can read or write them
     * directly and bypass the setters.
     */
    String deptCode;

    String doctorId;

    String endTime;

    String numSourceId;

    String outPatCode;

    /**
     * Kept as text; a null or non-numeric count is not rejected here, so parsing it is left to the
     * caller.
     */
    String remainNum;

    String reserveOrderNum;

    String scheduleDate;

    String scheduleId;

    String startTime;

    String timeRange;

    /**
     * Cost is stored as a string and is never interpreted by this class.
     */
    String visitCost;

    public String getDeptCode() {
        return deptCode;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNumSourceId() {
        return numSourceId;
    }

    public String getOutPatCode() {
        return outPatCode;
    }

    public String getRemainNum() {
        return remainNum;
    }

    public String getReserveOrderNum() {
        return reserveOrderNum;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public String getVisitCost() {
        return visitCost;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNumSourceId(String numSourceId) {
        this.numSourceId = numSourceId;
    }

    public void setOutPatCode(String outPatCode) {
        this.outPatCode = outPatCode;
    }

    public void setRemainNum(String remainNum) {
        this.remainNum = remainNum;
    }

    public void setReserveOrderNum(String reserveOrderNum) {
        this.reserveOrderNum = reserveOrderNum;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public void setVisitCost(String visitCost) {
        this.visitCost = visitCost;
    }
}
