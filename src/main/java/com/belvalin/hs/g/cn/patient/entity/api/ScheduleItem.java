/*
 * Plain Serializable data holder whose fields are all strings, each with a getter and a setter.
 * Because it is Serializable it can travel in Intent extras or Bundles. Numeric-looking and
 * time-looking values are stored as text without parsing or checking, so callers that need numbers
 * or times convert them themselves. No field depends on another, and none is set at construction,
 * so every field starts out null.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

import java.io.Serializable;

public class ScheduleItem implements Serializable {
    private String deptCode;
    private String deptName;
    private String endTime;
    private String hosName;
    private String hosOrgCode;
    /**
     * id, scheduleId and numSourceId are three separate string fields; this class never derives
     * one from another.
     */
    private String id;
    private String numSourceId;
    private String oneDeptName;
    private String orderNumType;
    private String orderType;
    /**
     * Stored as text even though the name suggests a count, so compare or do arithmetic only after
     * parsing it.
     */
    private String remainNum;
    private String reserveOrderNum;
    private String resourceCode;
    private String resourceName;
    /**
     * scheduleDate, startTime, endTime and timeRange are kept as whatever strings were set;
     * nothing here formats them or checks that start comes before end.
     */
    private String scheduleDate;
    private String scheduleId;
    private String startTime;
    private String timeRange;
    /**
     * Also plain text; no currency handling or numeric checks are applied.
     */
    private String visitCost;

    public String getDeptCode() {
        return this.deptCode;
    }

    public String getDeptName() {
        return this.deptName;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getHosName() {
        return this.hosName;
    }

    public String getHosOrgCode() {
        return this.hosOrgCode;
    }

    public String getId() {
        return this.id;
    }

    public String getNumSourceId() {
        return this.numSourceId;
    }

    public String getOneDeptName() {
        return this.oneDeptName;
    }

    public String getOrderNumType() {
        return this.orderNumType;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public String getRemainNum() {
        return this.remainNum;
    }

    public String getReserveOrderNum() {
        return this.reserveOrderNum;
    }

    public String getResourceCode() {
        return this.resourceCode;
    }

    public String getResourceName() {
        return this.resourceName;
    }

    public String getScheduleDate() {
        return this.scheduleDate;
    }

    public String getScheduleId() {
        return this.scheduleId;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getTimeRange() {
        // Returns the raw stored value; unlike the SubscribeItem class, nothing here translates
        // codes.
        return this.timeRange;
    }

    public String getVisitCost() {
        return this.visitCost;
    }

    /**
     * Setters store their argument as given, null included; none of them checks the value or
     * touches another field.
     */
    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public void setHosOrgCode(String hosOrgCode) {
        this.hosOrgCode = hosOrgCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumSourceId(String numSourceId) {
        this.numSourceId = numSourceId;
    }

    public void setOneDeptName(String oneDeptName) {
        this.oneDeptName = oneDeptName;
    }

    public void setOrderNumType(String orderNumType) {
        this.orderNumType = orderNumType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRemainNum(String remainNum) {
        this.remainNum = remainNum;
    }

    public void setReserveOrderNum(String reserveOrderNum) {
        this.reserveOrderNum = reserveOrderNum;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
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
