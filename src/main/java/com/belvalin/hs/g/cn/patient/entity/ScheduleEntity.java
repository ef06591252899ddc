/*
 * Holds one day of a doctor's schedule as strings: date, weekday, and morning and afternoon
 * entries. The two text getters return "休息" in place of a null or empty entry, so a blank half-day
 * shows as a rest period.
 */
package com.belvalin.hs.g.cn.patient.entity;

import android.text.TextUtils;

/**
 * 医生一天的排班
 */
public class ScheduleEntity {
    private String date;
    private String dayOfWeek;
    private String morning;
    private String afternoon;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getMorning() {
        return morning;
    }

    public void setMorning(String morning) {
        this.morning = morning;
    }

    public String getAfternoon() {
        return afternoon;
    }

    public void setAfternoon(String afternoon) {
        this.afternoon = afternoon;
    }

    public String getMorningScheduleText() {
        return TextUtils.isEmpty(morning) ? "休息" : morning;
    }

    public String getAfternoonScheduleText() {
        return TextUtils.isEmpty(afternoon) ? "休息" : afternoon;
    }
}
