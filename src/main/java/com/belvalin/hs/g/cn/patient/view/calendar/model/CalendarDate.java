/*
 * A year, a 1-based month and a day, defaulting to today, with month arithmetic that clamps the
 * day, equality by value, and two text forms: a month title and a zero-padded year-month-day
 * string.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历中的一天（年、月、日，月份从1开始）
 */
public class CalendarDate implements Serializable {

    public int year;
    public int month;
    public int day;

    /**
     * 今天
     */
    public CalendarDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added here and subtracted again in addMonths.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * 向前或向后移动若干个月（修改本对象），日期超出目标月的天数时取该月最后一天
     */
    public void addMonths(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Moving from day 1 keeps Calendar from rolling into a later month; the old day is clamped
        // afterwards, e.g. day 31 of month 1 moved by one month becomes day 28 in a non-leap year.
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, months);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public boolean isSameDay(CalendarDate other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    public boolean isToday() {
        return isSameDay(new CalendarDate());
    }

    /**
     * 月份标题，如“2018年5月”
     */
    public String format() {
        return year + "年" + month + "月";
    }

    /**
     * yyyy-MM-dd
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
