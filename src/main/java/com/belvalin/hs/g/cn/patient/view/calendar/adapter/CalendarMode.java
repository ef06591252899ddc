package com.belvalin.hs.g.cn.patient.view.calendar.adapter;

/**
 * 同 {@link com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarMode}
 */
public class CalendarMode extends com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarMode {
}
