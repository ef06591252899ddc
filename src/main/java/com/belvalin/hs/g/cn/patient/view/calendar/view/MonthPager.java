/*
 * A ViewPager that records the last selected page and relays each scroll, selection and
 * scroll-state event to any number of month listeners. moveToPage moves relative to that recorded
 * page, so callers can work in month offsets instead of absolute positions.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 按月翻页的日历，CENTER_POSITION 页为当前月
 */
public class MonthPager extends ViewPager {

    public static final int CENTER_POSITION = 1000;

    /**
     * Starts at CENTER_POSITION and changes only in onPageSelected, so it can differ from
     * getCurrentItem until a page is selected.
     */
    private int currentPosition = CENTER_POSITION;
    private final List<OnMonthPageListener> monthPageListeners = new ArrayList<>();

    public MonthPager(Context context) {
        this(context, null);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Iterating over a copy lets a listener register another listener during the
                // callback without a ConcurrentModificationException.
                for (OnMonthPageListener listener : new ArrayList<>(monthPageListeners)) {
                    listener.onMonthScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                for (OnMonthPageListener listener : new ArrayList<>(monthPageListeners)) {
                    listener.onMonthSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnMonthPageListener listener : new ArrayList<>(monthPageListeners)) {
                    listener.onScrollStateChanged(state);
                }
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void addOnMonthPageListener(OnMonthPageListener listener) {
        monthPageListeners.add(listener);
    }

    /**
     * 从当前月向前（负数）或向后翻 offset 个月
     */
    public void moveToPage(int offset) {
        // Example: at position 1000, moveToPage(-1) selects 999, one month back.
        setCurrentItem(currentPosition + offset);
    }

    public interface OnMonthPageListener {
        void onMonthSelected(int position);

        void onMonthScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onScrollStateChanged(int state);
    }
}
