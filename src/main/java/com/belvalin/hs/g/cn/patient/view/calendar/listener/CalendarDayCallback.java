package com.belvalin.hs.g.cn.patient.view.calendar.listener;

import android.graphics.Canvas;

import com.belvalin.hs.g.cn.patient.view.calendar.view.CalendarDay;

/**
 * 日历中每一天的绘制
 */
public interface CalendarDayCallback {

    /**
     * 按当前的一天刷新内容
     */
    void refresh();

    /**
     * 在 canvas 当前原点处绘制一天，格子大小 width x height
     */
    void drawDay(Canvas canvas, CalendarDay day, int width, int height);
}
