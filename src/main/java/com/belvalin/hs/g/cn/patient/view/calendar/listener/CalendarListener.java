package com.belvalin.hs.g.cn.patient.view.calendar.listener;

import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;

/**
 * 日历点击回调
 */
public interface CalendarListener {

    /**
     * 点击了某一天
     */
    void onDateSelected(CalendarDate date);

    /**
     * 点击了上个月（-1）或下个月（1）的日期，在 onDateSelected 之前回调
     */
    default void onMonthChanged(int offset) {
    }
}
