/*
 * Drives the blood-sugar add screen under Robolectric against the test backend. Before each test
 * it signs in an account, registers the shared screens helper on the default EventBus so it
 * collects every MeasureSuccessEvent, builds the activity and runs the main looper. One test adds
 * a value and checks what the account stored and what event was posted. The other walks the meal
 * buttons and checks which values are coloured abnormal. The helper is unregistered after each
 * test because the default EventBus instance is shared across tests.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.assertValue;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.clickText;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.settle;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.RadioButton;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.server.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureBloodSugarActivityTest {

    /**
     * Container id that the MeasureScreens helpers search for their EditText; every type and
     * assertValue call passes it.
     */
    private static final int SUGAR = R.id.ll_measure_content_view;

    @Rule
    public Backend backend = new Backend();

    private final MeasureScreens screens = new MeasureScreens();
    private Account account;
    private MeasureBloodSugarActivity activity;

    @Before
    public void open() {
        account = MeasureScreens.signIn(backend);
        EventBus.getDefault().register(screens);
        activity = Robolectric.buildActivity(MeasureBloodSugarActivity.class).setup().get();
        // Runs queued main-looper work so the initial value is on screen before any assertion
        // reads it.
        settle();
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(screens);
    }

    @Test
    public void addBloodSugarStoresItWithTheMealPostsTheSuccessAndCloses() {
        // The screen opens showing 6.0 in the normal colour.
        assertValue(activity, SUGAR, "6.0", false);
        activity.findViewById(R.id.rb_lunch_af).performClick();
        type(activity, SUGAR, "7.9");
        assertValue(activity, SUGAR, "7.9", true);

        clickText(activity, "添加");
        // The add finishes the activity asynchronously, so the test polls isFinishing before it
        // reads the backend.
        await(activity::isFinishing);
        assertEquals("7.9", account.lastBloodSugar());
        // After rb_lunch_af is picked, the stored record's pointInTime is "4".
        assertEquals("4", account.bloodSugars.get(0).getString("pointInTime"));
        // The posted event carries type 2 and the value with the unit appended, so 7.9 becomes
        // 7.9mmol/L.
        assertEquals(2, screens.events.get(0).type);
        assertEquals("7.9mmol/L", screens.events.get(0).value);
    }

    @Test
    public void theMealChosenSetsTheLimitsOfANormalValue() {
        // Typed before any meal is chosen, 3.0 counts as normal.
        type(activity, SUGAR, "3.0");
        assertValue(activity, SUGAR, "3.0", false);

        // Picking rb_breakfast_bf recolours the 3.0 already entered as abnormal without retyping
        // it.
        activity.findViewById(R.id.rb_breakfast_bf).performClick();
        assertValue(activity, SUGAR, "3.0", true);
        // Boundary pairs for this meal: the normal range runs from 3.9 to 6.1 inclusive, so 3.8
        // and 6.2 fall just outside it.
        String[][] fasting = {{"3.8", "abnormal"}, {"3.9", "normal"}, {"6.1", "normal"}, {"6.2", "abnormal"}};
        for (String[] c : fasting) {
            type(activity, SUGAR, c[0]);
            assertValue(activity, SUGAR, c[0], c[1].equals("abnormal"));
        }

        // Picking rb_dinner_af unchecks the breakfast button, and the leftover 6.2 turns normal.
        // Because 7.8 is normal and 7.9 is abnormal, the upper limit lies between them.
        activity.findViewById(R.id.rb_dinner_af).performClick();
        assertFalse(((RadioButton) activity.findViewById(R.id.rb_breakfast_bf)).isChecked());
        assertValue(activity, SUGAR, "6.2", false);
        type(activity, SUGAR, "7.8");
        assertValue(activity, SUGAR, "7.8", false);
        type(activity, SUGAR, "7.9");
        assertValue(activity, SUGAR, "7.9", true);
        // A value above the range is clamped: typing 40 shows 34.0 with one decimal, coloured
        // abnormal.
        type(activity, SUGAR, "40");
        assertValue(activity, SUGAR, "34.0", true);
    }
}
