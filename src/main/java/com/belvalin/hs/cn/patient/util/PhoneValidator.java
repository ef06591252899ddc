/*
 * Checks phone-number strings with anchored regular expressions. Null or empty input is rejected
 * before any matching.
 */
package com.belvalin.hs.cn.patient.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PhoneValidator {

    /**
     * 是否是手机号码（1开头，共11位数字）
     */
    public static boolean isMobileNumber(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        return Pattern.compile("^1\\d{10}$").matcher(number).matches();
    }

    /**
     * 是否是固定电话（可带021区号的8位数字）
     */
    public static boolean isLandlineNumber(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        // Accepts exactly 8 digits, or "021" followed by 8 digits, so an 11-character landline
        // must begin with 021.
        return Pattern.compile("^(021)?\\d{8}$").matcher(number).matches();
    }
}
