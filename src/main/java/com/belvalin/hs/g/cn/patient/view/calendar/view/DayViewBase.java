/*
 * Uses one inflated layout as a stamp for every cell. drawDay stores the cell, measures and lays
 * the view out at exactly the cell size, then draws it onto the page canvas, which the caller has
 * already moved to the cell's corner.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarDayCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * 日历中一天的视图：加载给定布局，按格子大小测量后画到月份页上
 */
public abstract class DayViewBase extends RelativeLayout implements CalendarDayCallback {

    protected CalendarDay item;
    protected Set<String> markedDates = new HashSet<>();
    private int cellWidth;
    private int cellHeight;

    public DayViewBase(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * 需要标记的日期（yyyy-MM-dd）
     */
    public void setMarkedDates(Set<String> markedDates) {
        // Null becomes an empty set so lookups need no null check; a non-null set is kept as
        // given, not copied.
        this.markedDates = markedDates != null ? markedDates : new HashSet<String>();
    }

    @Override
    public void refresh() {
        // Uses the size from the last drawDay call; before any call, both values are 0.
        measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        layout(0, 0, cellWidth, cellHeight);
    }

    @Override
    public void drawDay(Canvas canvas, CalendarDay day, int width, int height) {
        item = day;
        cellWidth = width;
        cellHeight = height;
        refresh();
        draw(canvas);
    }

    public abstract CalendarDayCallback getCallback();
}
