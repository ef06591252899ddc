/*
 * Checks resident ID numbers in 18- and 15-character forms and reads their gender digit. Both
 * forms must be digits (the 18-form's last character aside), start with a listed two-digit prefix
 * and hold a real birth date not after today. The 18-form must also match its check character.
 * getGender() only needs the right length and a digit at the gender position.
 */
package com.belvalin.hs.cn.patient.util;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * 居民身份证号码校验（18位：17位数字+校验码，校验码按ISO 7064 MOD 11-2计算；也接受15位旧号码）。
 */
public class IdCardValidator {

    /**
     * Weights for the first 17 digits, applied position by position in the checksum.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; a lowercase 'x' also matches because the last character
     * is upper-cased before comparing.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final int[] PROVINCES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    public static boolean isValid(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return false;
        }
        if (idCard.length() == 18) {
            return isValid18(idCard);
        } else if (idCard.length() == 15) {
            return isValid15(idCard);
        }
        return false;
    }

    /**
     * 性别：18位号码第17位、15位号码第15位，奇数为男（"1"），偶数为女（"2"）；无法判断时返回null
     */
    public static String getGender(String idCard) {
        if (idCard == null) {
            return null;
        }
        char c;
        if (idCard.length() == 18) {
            c = idCard.charAt(16);
        } else if (idCard.length() == 15) {
            c = idCard.charAt(14);
        } else {
            return null;
        }
        if (c < '0' || c > '9') {
            return null;
        }
        // E.g. an 18-character number with '7' at index 16 gives 7 % 2 = 1, so "1"; '4' there
        // gives "2".
        return (c - '0') % 2 == 1 ? "1" : "2";
    }

    private static boolean isValid18(String idCard) {
        for (int i = 0; i < 17; i++) {
            if (!isDigit(idCard.charAt(i))) {
                return false;
            }
        }
        if (!isValidProvince(idCard)) {
            return false;
        }
        // The birth date sits at indexes 6 to 13 as yyyyMMdd; years before 1900 are rejected.
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        if (year < 1900 || !isValidDate(year, month, day)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: if the weighted sum is 189, then 189 % 11 = 2, and the last character must be
        // 'X' or 'x'.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES[sum % 11];
    }

    private static boolean isValid15(String idCard) {
        for (int i = 0; i < 15; i++) {
            if (!isDigit(idCard.charAt(i))) {
                return false;
            }
        }
        if (!isValidProvince(idCard)) {
            return false;
        }
        // The 15-form holds only a two-digit year, read as 19yy, so "85" becomes 1985; two-digit
        // month and day follow.
        int year = 1900 + Integer.parseInt(idCard.substring(6, 8));
        int month = Integer.parseInt(idCard.substring(8, 10));
        int day = Integer.parseInt(idCard.substring(10, 12));
        return isValidDate(year, month, day);
    }

    private static boolean isValidProvince(String idCard) {
        int province = Integer.parseInt(idCard.substring(0, 2));
        for (int p : PROVINCES) {
            if (p == province) {
                return true;
            }
        }
        return false;
    }

    /**
     * 真实存在且不晚于今天的日期
     */
    private static boolean isValidDate(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time fields, so getActualMaximum works on the requested month
        // and the later comparison uses that day's midnight.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Checking the month's real length stops the lenient Calendar from rolling 31 April into 1
        // May; 29 February passes only in leap years.
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return !calendar.after(Calendar.getInstance());
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
