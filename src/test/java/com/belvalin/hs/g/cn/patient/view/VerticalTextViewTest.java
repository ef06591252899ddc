/*
 * Checks that a VerticalTextView given two texts shows the first one after a still time is set and
 * the main looper has run its pending work.
 */
package com.belvalin.hs.g.cn.patient.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VerticalTextViewTest {

    @Test
    public void theFirstTextShowsOnceTheStillTimeIsSet() {
        VerticalTextView marquee = new VerticalTextView(RuntimeEnvironment.getApplication());
        marquee.setTextList(Arrays.asList("周六义诊", "流感疫苗到货"));
        marquee.setTextStillTime(3000);
        // Runs the work posted on the main looper, which the first text depends on before the
        // current view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("周六义诊", ((TextView) marquee.getCurrentView()).getText().toString());
    }
}
