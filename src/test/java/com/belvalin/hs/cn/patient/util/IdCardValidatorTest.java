/*
 * Checks the ID number validator. An 18-character number with a matching check character is
 * accepted, including a lower-case x. A wrong check character, 30 February, 17 characters or an
 * empty string is refused. The gender code comes from the seventeenth digit: odd gives "1" and
 * even gives "2".
 */
package com.belvalin.hs.cn.patient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void acceptsRealNumbersWithTheirCheckCharacter() {
        assertTrue(IdCardValidator.isValid("310105199003071236"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
    }

    @Test
    public void refusesWrongCheckCharacterDateOrLength() {
        assertFalse(IdCardValidator.isValid("310105199003071235"));
        assertFalse(IdCardValidator.isValid("310105199002301236"));
        assertFalse(IdCardValidator.isValid("31010519900307123"));
        assertFalse(IdCardValidator.isValid(""));
    }

    @Test
    public void genderComesFromTheSeventeenthDigit() {
        assertEquals("1", IdCardValidator.getGender("310105199003071236"));
        assertEquals("2", IdCardValidator.getGender("11010519491231002X"));
    }
}
