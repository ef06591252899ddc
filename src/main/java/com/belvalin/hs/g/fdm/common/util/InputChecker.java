/*
 * Static input checks: emoji detection by code point, phone numbers through PhoneValidator,
 * password and verification-code patterns, and masking of a string's middle characters. No state
 * exists besides the two compiled patterns.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.text.TextUtils;

import com.belvalin.hs.cn.patient.util.PhoneValidator;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class InputChecker {

    /**
     * 密码：6-18位，由数字、英文字母及符号组成（不含空格）
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,18}$");

    /**
     * 短信验证码：4-6位数字
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");

    /**
     * 是否含有表情符号
     */
    public static boolean containsEmoji(String text) {
        // Null or empty text contains no emoji.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            // codePointAt reads a surrogate pair as one code point, and charCount advances past
            // both chars. This avoids testing half a pair.
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        // Each code point is tested on its own against the listed ranges and values, with no check
        // of whole sequences.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、符号、旗帜等
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头、星形等
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F) // 标签字符
                || codePoint == 0xFE0F || codePoint == 0x200D || codePoint == 0x20E3
                || codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
    }

    /**
     * 手机号码或固定电话
     */
    public static boolean isValidPhone(String number) {
        // Accepts the number if either the mobile or the landline check passes.
        return PhoneValidator.isMobileNumber(number) || PhoneValidator.isLandlineNumber(number);
    }

    public static boolean isMobileNumber(String number) {
        return PhoneValidator.isMobileNumber(number);
    }

    public static boolean isValidPassword(String password) {
        // Null fails. The pattern allows 6 to 18 characters from the visible ASCII range, so a
        // space or any non-ASCII character fails.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isVerifyCode(String code) {
        // Null fails. "1234" and "123456" pass, while "123" and "12a4" fail.
        return code != null && VERIFY_CODE.matcher(code).matches();
    }

    /**
     * 保留前keepHead位和后keepTail位，中间用*代替
     */
    public static String mask(String text, int keepHead, int keepTail) {
        // Null gives an empty string rather than null.
        if (text == null) {
            return "";
        }
        int length = text.length();
        // Negative keep counts are treated as 0.
        if (keepHead < 0) {
            keepHead = 0;
        }
        if (keepTail < 0) {
            keepTail = 0;
        }
        // When the kept ends cover the whole text there is nothing to hide, so the text is
        // returned unchanged.
        if (keepHead + keepTail >= length) {
            return text;
        }
        // Example: "13812345678" with 3 and 4 gives length 11, stars for indices 3 to 6, and the
        // result "138****5678".
        StringBuilder builder = new StringBuilder(text.substring(0, keepHead));
        for (int i = keepHead; i < length - keepTail; i++) {
            builder.append('*');
        }
        builder.append(text.substring(length - keepTail));
        return builder.toString();
    }
}
