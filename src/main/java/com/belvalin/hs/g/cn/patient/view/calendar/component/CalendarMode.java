/*
 * Holds a single nested enum naming the monthly display mode.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.component;

/**
 * 日历的显示方式
 */
public class CalendarMode {

    public enum Month {
        MONTH
    }
}
