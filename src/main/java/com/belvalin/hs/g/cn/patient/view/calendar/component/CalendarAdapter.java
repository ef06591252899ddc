/*
 * Feeds a pager with an almost endless row of month pages while creating only three DayItem views,
 * reused by position modulo three. The month of any position is derived from centerMonth, the
 * month at MonthPager.CENTER_POSITION, plus its distance from that position, so changing
 * centerMonth shifts every page at once. itemPositions records which position each view currently
 * shows, letting refreshPages redraw only attached views and destroyItem ignore a view already
 * reused.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarListener;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.CalendarDay;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayItem;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayViewBase;
import com.belvalin.hs.g.cn.patient.view.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.Set;

/**
 * 月份页适配器：三个月份页循环使用，MonthPager.CENTER_POSITION 页为当前月
 */
public class CalendarAdapter extends PagerAdapter {

    private static final int PAGE_COUNT = 3;

    private final ArrayList<DayItem> dayItems = new ArrayList<>();
    /**
     * -1 marks a view that is not attached to any position.
     */
    private final int[] itemPositions = new int[PAGE_COUNT];
    private final CalendarListener listener;
    private final DayViewBase dayView;
    // CENTER_POSITION 页所显示的月份
    private CalendarDate centerMonth = new CalendarDate();
    private CalendarDate selectedDate = new CalendarDate();

    public CalendarAdapter(Context context, CalendarListener listener, CalendarMode.Month mode, DayViewBase dayView) {
        this.listener = listener;
        this.dayView = dayView;
        DayItem.OnDayClickListener dayClickListener = new DayItem.OnDayClickListener() {
            @Override
            public void onDayClick(CalendarDay day) {
                selectDay(day);
            }
        };
        for (int i = 0; i < PAGE_COUNT; i++) {
            dayItems.add(new DayItem(context, dayView.getCallback(), dayClickListener));
            itemPositions[i] = -1;
        }
    }

    private void selectDay(CalendarDay day) {
        CalendarDate date = day.getDate();
        if (listener != null) {
            // A day from a neighbouring month reports the month offset first and the selection
            // after, so listeners see the offset before the date.
            if (day.getState() == DayState.PAST_MONTH) {
                listener.onMonthChanged(-1);
            } else if (day.getState() == DayState.NEXT_MONTH) {
                listener.onMonthChanged(1);
            }
        }
        // The adapter and the listener each get their own copy, so neither can change the other's
        // date.
        selectedDate = copy(date);
        refreshPages();
        if (listener != null) {
            listener.onDateSelected(copy(date));
        }
    }

    private static CalendarDate copy(CalendarDate date) {
        return new CalendarDate(date.year, date.month, date.day);
    }

    private CalendarDate monthAt(int position) {
        CalendarDate month = new CalendarDate(centerMonth.year, centerMonth.month, 1);
        // Example: with centerMonth at month 5, position 1002 gives day 1 of month 7 and 998 gives
        // day 1 of month 3; day 1 never needs clamping in addMonths.
        month.addMonths(position - MonthPager.CENTER_POSITION);
        return month;
    }

    private void refreshPages() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (itemPositions[i] >= 0) {
                dayItems.get(i).showMonth(monthAt(itemPositions[i]), selectedDate);
            }
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: positions 999, 1000 and 1001 use views 0, 1 and 2; moving on to 1002 reuses
        // view 0.
        int index = position % PAGE_COUNT;
        DayItem item = dayItems.get(index);
        itemPositions[index] = position;
        // A reused view may still be attached, and adding a view that already has a parent throws,
        // so it is added only when detached.
        if (item.getParent() == null) {
            container.addView(item);
        }
        item.showMonth(monthAt(position), selectedDate);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = position % PAGE_COUNT;
        // 该页可能已被复用为另一个月份
        if (itemPositions[index] == position) {
            itemPositions[index] = -1;
            container.removeView((View) object);
        }
    }

    /**
     * 翻到 position 页后，以 date 为选中日期刷新，position 页显示 date 所在的月份
     */
    public void updatePage(CalendarDate date, int position) {
        // Example: a date in month 6 shown at position 1001 makes centerMonth month 5.
        centerMonth = new CalendarDate(date.year, date.month, 1);
        centerMonth.addMonths(MonthPager.CENTER_POSITION - position);
        selectedDate = copy(date);
        refreshPages();
    }

    public void setSelectedDate(CalendarDate date) {
        selectedDate = copy(date);
        refreshPages();
    }

    /**
     * 标记的日期（yyyy-MM-dd）
     */
    public void setMarkedDates(Set<String> markedDates) {
        dayView.setMarkedDates(markedDates);
        for (DayItem item : dayItems) {
            item.invalidate();
        }
    }

    public ArrayList<DayItem> getDayItems() {
        return dayItems;
    }
}
