/*
 * States of a grid cell: previous month, next month, current month, or selected.
 */
package com.belvalin.hs.g.cn.patient.view.calendar.component;

/**
 * 日历中一天的状态
 */
public enum DayState {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
