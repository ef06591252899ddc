/*
 * Date helpers over "yyyy-MM-dd" strings: each method parses the text with the shared DATE_FORMAT,
 * moves a Calendar, and formats the result back with the same pattern. Weeks run Monday to Sunday.
 * Empty or unparseable input gives null instead of an exception.
 */
package com.belvalin.hs.cn.patient.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils { // 日期工具类

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    
    // 计算星期一日期
    public static String getWeekStart(String from) {
        if (TextUtils.isEmpty(from)) {
            return null;
        }
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DATE_FORMAT.parse(from));
            // Offset back to the Monday on or before the date. Wednesday (4) gives MONDAY 2 - 4 =
            // -2, and Monday gives 0. Sunday (1) is forced to -6 so it maps to the preceding
            // Monday rather than the following day.
            cal.add(Calendar.DAY_OF_WEEK, cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? -6 : Calendar.MONDAY - cal.get(Calendar.DAY_OF_WEEK));
            return DATE_FORMAT.format(cal.getTime());
        } catch (Exception  e) {
        }
        return null;
    }
    
    // 计算本周星期日日期
    public static String getWeekEnd(String from) {
        if (TextUtils.isEmpty(from)) {
            return null;
        }
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DATE_FORMAT.parse(from));
            cal.add(Calendar.DAY_OF_WEEK, cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? -6 : Calendar.MONDAY - cal.get(Calendar.DAY_OF_WEEK));
            // Six days after that Monday is the week's Sunday, so a Sunday input returns itself.
            cal.add(Calendar.DAY_OF_WEEK, 6);
            return DATE_FORMAT.format(cal.getTime());
        } catch (Exception  e) {
        }
        return null;
    }

    /**
     * 在指定日期向前/后移动n天
     * @param date 日期，以格式 yyyy-MM-dd 提供
     * @param days +n向后移动n天，-n向前移动n天
     * @return 移动n天后的日期
     */
    public static String shiftDate(String date, int days) {
        Calendar cal = Calendar.getInstance();
        Date d;
        try {
            // A null or malformed date throws here; the error is printed and the method returns
            // null.
            d = DATE_FORMAT.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        cal.setTime(d);
        cal.add(Calendar.DATE, days);
        return DATE_FORMAT.format(cal.getTime());
    }

    /**
     * 计算某个日期n天前的日期
     * @param from 日期，以格式 yyyy-MM-dd 提供
     * @param n 向前移动n天
     * @return 前n天日期
     */
    public static String subtractDays(String from, int n) {
        return shiftDate(from, -n);
    }
}
