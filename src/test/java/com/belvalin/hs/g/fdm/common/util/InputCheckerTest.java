/*
 * Checks InputChecker's static validators against fixed sample strings: mobile and general phone
 * numbers, passwords, six-digit verification codes, emoji detection, and masking that keeps a
 * string's head and tail.
 */
package com.belvalin.hs.g.fdm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputCheckerTest {

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(InputChecker.isMobileNumber("13812345678"));
        assertFalse(InputChecker.isMobileNumber("23812345678"));
        assertFalse(InputChecker.isMobileNumber("1381234567"));
        // isValidPhone accepts this eleven-digit number starting with 0, which the mobile rule
        // above rejects.
        assertTrue(InputChecker.isValidPhone("02162345678"));
    }

    @Test
    public void passwordsAndVerifyCodesFollowTheFormRules() {
        assertTrue(InputChecker.isValidPassword("abc12#"));
        // Five characters fail while the six in the line above pass, and a space fails even at
        // seven characters.
        assertFalse(InputChecker.isValidPassword("abc12"));
        assertFalse(InputChecker.isValidPassword("abc 123"));
        assertTrue(InputChecker.isVerifyCode("123456"));
        assertFalse(InputChecker.isVerifyCode("12a456"));
    }

    @Test
    public void emojiIsFoundInsideText() {
        assertTrue(InputChecker.containsEmoji("医生您好\uD83D\uDE00"));
        assertFalse(InputChecker.containsEmoji("医生您好，头痛三天"));
    }

    @Test
    public void maskKeepsHeadAndTail() {
        // Keeping 5 characters at each end of this 18-character string leaves 8 in the middle, so
        // 8 stars replace them.
        assertEquals("31010********71236", InputChecker.mask("310105199003071236", 5, 5));
        // A 4-character text, shorter than the 5 + 5 kept, comes back unchanged.
        assertEquals("1234", InputChecker.mask("1234", 5, 5));
    }
}
