/*
 * Draws one month page as a fixed 6x7 grid that starts on a Sunday and includes trailing days of
 * the previous month and leading days of the next. showMonth fills the days array and sets
 * seedDate. onDraw passes each cell to the shared renderer at that cell's offset. A tap that stays
 * within touch slop is mapped back to a cell and sent to the click listener. Until showMonth runs,
 * seedDate is null and both drawing and taps do nothing.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belvalin.hs.g.cn.patient.view.calendar.component.DayState;
import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarDayCallback;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;

import java.util.Calendar;

/**
 * 一个月份页：6行7列（周日开始），包含上月末和下月初的日期
 */
public class DayItem extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final CalendarDayCallback renderer;
    private final OnDayClickListener listener;
    private final CalendarDay[][] days = new CalendarDay[ROWS][COLUMNS];
    private final int touchSlop;
    private CalendarDate seedDate;
    private float downX;
    private float downY;

    public DayItem(Context context, CalendarDayCallback renderer, OnDayClickListener listener) {
        super(context);
        this.renderer = renderer;
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 本页所显示月份的第一天
     */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /**
     * 显示 seedDate 所在的月份，selectedDate 在本月时标为选中
     */
    public void showMonth(CalendarDate seedDate, CalendarDate selectedDate) {
        this.seedDate = seedDate;
        // Folds the year and the 1-based month into one increasing index, so comparisons work
        // across years: December is y*12+12, and the next January is (y+1)*12+1.
        int seedMonth = seedDate.year * 12 + seedDate.month;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(seedDate.year, seedDate.month - 1, 1);
        // Steps back to the Sunday on or before the 1st: if the 1st is a Wednesday (DAY_OF_WEEK
        // 4), it adds 1 - 4 = -3 days. The offset is at most 6, and 6 + 31 = 37 cells fit within
        // the 42.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                CalendarDate date = new CalendarDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                int month = date.year * 12 + date.month;
                DayState state;
                if (month < seedMonth) {
                    state = DayState.PAST_MONTH;
                } else if (month > seedMonth) {
                    state = DayState.NEXT_MONTH;
                } else if (date.isSameDay(selectedDate)) {
                    state = DayState.SELECT;
                } else {
                    state = DayState.CURRENT_MONTH;
                }
                days[row][col] = new CalendarDay(date, state);
                calendar.add(Calendar.DATE, 1);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seedDate == null) {
            return;
        }
        // Integer division leaves a few pixels undrawn at the right and bottom; a 1000 px width
        // gives 142 px cells, leaving 6 px over.
        int cellWidth = getWidth() / COLUMNS;
        int cellHeight = getHeight() / ROWS;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Each cell is drawn with the origin moved to its corner and then restored, so the
                // renderer works in cell-local coordinates and the translations never add up.
                int saveCount = canvas.save();
                canvas.translate(col * cellWidth, row * cellHeight);
                renderer.drawDay(canvas, days[row][col], cellWidth, cellHeight);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Claiming the down event is what lets this view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a press that moved less than the touch slop on both axes counts as a tap,
                // so drags are not taken as day clicks.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        if (seedDate == null || getWidth() <= 0 || getHeight() <= 0 || listener == null) {
            return;
        }
        // Maps the point to a cell by proportion and clamps it into range: with width 700, x = 350
        // gives 350*7/700 = 3.5, so column 3.
        int col = Math.min(COLUMNS - 1, Math.max(0, (int) (x * COLUMNS / getWidth())));
        int row = Math.min(ROWS - 1, Math.max(0, (int) (y * ROWS / getHeight())));
        listener.onDayClick(days[row][col]);
    }

    public interface OnDayClickListener {
        void onDayClick(CalendarDay day);
    }
}
