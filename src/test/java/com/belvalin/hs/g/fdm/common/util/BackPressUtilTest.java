/*
 * Checks BackPressUtil.Handler with a 3000 ms interval. The listener appends to calls and back
 * sends a back key-down. Between presses, the main looper's clock is advanced by 2000 ms or 3500
 * ms. The first gives first-back then exit; the second gives a repeated first-back warning. A
 * non-back key must return false.
 */
package com.belvalin.hs.g.fdm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackPressUtilTest {

    /**
     * Records the order of listener callbacks as one string, so each test compares the full
     * sequence at once.
     */
    private final StringBuilder calls = new StringBuilder();

    private final BackPressUtil.Handler handler = new BackPressUtil.Handler(new BackPressUtil.Listener() {
        @Override
        public void onFirstBack() {
            calls.append("first;");
        }

        @Override
        public void onExit() {
            calls.append("exit;");
        }
    }, 3000);

    private boolean back() {
        return handler.handleKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void secondBackWithinTheIntervalExits() {
        assertTrue(back());
        // 2000 ms is inside the 3000 ms interval, so the second press counts as the exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(back());
        assertEquals("first;exit;", calls.toString());
    }

    @Test
    public void aLateSecondBackOnlyWarnsAgainAndOtherKeysPass() {
        back();
        // 3500 ms is past the 3000 ms interval, so the second press starts over with another
        // warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        back();
        assertEquals("first;first;", calls.toString());
        assertFalse(handler.handleKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }
}
