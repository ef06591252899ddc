package com.belvalin.hs.g.cn.patient.view.calendar.adapter;

import android.content.Context;

import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarListener;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayViewBase;

/**
 * 同 {@link com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter}
 */
public class CalendarAdapter extends com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter {

    public CalendarAdapter(Context context, CalendarListener listener, CalendarMode.Month mode, DayViewBase dayView) {
        super(context, listener, mode, dayView);
    }
}
