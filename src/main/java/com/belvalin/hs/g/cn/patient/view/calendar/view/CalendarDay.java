/*
 * Fixed pairing of a date and its DayState for one month-grid cell; DayItem builds 42 of these per
 * page and hands them to the renderer and the click listener.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.view;

import com.belvalin.hs.g.cn.patient.view.calendar.component.DayState;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;

/**
 * 月份页中的一个格子
 */
public class CalendarDay {

    private final CalendarDate date;
    private final DayState state;

    public CalendarDay(CalendarDate date, DayState state) {
        this.date = date;
        this.state = state;
    }

    public CalendarDate getDate() {
        return date;
    }

    public DayState getState() {
        return state;
    }
}
