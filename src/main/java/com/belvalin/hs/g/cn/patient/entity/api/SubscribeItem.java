/*
 * Serializable string holder in which every getter but one returns its field unchanged. The
 * exception is getTimeRange, which turns the codes "1", "2" and "3" into Chinese words for
 * morning, afternoon and evening. All fields start out null, and setters store whatever they are
 * given.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

import java.io.Serializable;

public class SubscribeItem implements Serializable {
    private String address;
    private String date;
    private String endTime;
    private String hospitalName;
    private String numberPassword;
    private String startTime;
    private String timeRange;

    public String getAddress() {
        return this.address;
    }

    public String getDate() {
        return this.date;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getHospitalName() {
        return this.hospitalName;
    }

    public String getNumberPassword() {
        return this.numberPassword;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getTimeRange() {
        // The translation is written back into the field, so after "2" has been read once the
        // field holds 下午. Later calls return that word directly, and no code is left to match.
        if ("1".equals(this.timeRange)) {
            this.timeRange = "上午";
        } else if ("2".equals(this.timeRange)) {
            this.timeRange = "下午";
        } else if ("3".equals(this.timeRange)) {
            this.timeRange = "晚上";
        }
        // Any value other than "1", "2" or "3", including null, is returned unchanged.
        return this.timeRange;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setNumberPassword(String numberPassword) {
        this.numberPassword = numberPassword;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Storing a new code here undoes any earlier translation; the next getTimeRange call maps it
     * again.
     */
    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }
}
