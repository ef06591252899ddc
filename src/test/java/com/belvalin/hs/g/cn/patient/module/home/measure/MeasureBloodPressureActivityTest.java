/*
 * Tests the blood pressure entry screen: its defaults, and an add refused for lacking a measuring
 * point. It also covers a successful add after picking date, point and systolic value, and the
 * colouring and limits of the ruler rows. As in the BMI test, a MeasureScreens listener collects
 * what the screen posts, and the server Account shows what was stored.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.assertValue;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.clickText;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.drag;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.find;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.settle;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.view.MeasureRulerView;
import com.belvalin.hs.server.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MeasureBloodPressureActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final MeasureScreens screens = new MeasureScreens();
    private Account account;
    private MeasureBloodPressureActivity activity;

    @Before
    public void open() {
        account = MeasureScreens.signIn(backend);
        EventBus.getDefault().register(screens);
        activity = Robolectric.buildActivity(MeasureBloodPressureActivity.class).setup().get();
        settle();
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(screens);
    }

    @Test
    public void addBloodPressureStoresItPostsTheSuccessAndCloses() {
        TextView date = activity.findViewById(R.id.tv_test_time);
        // The date row starts at today, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
        // The defaults are 110 over 80, and neither is marked abnormal.
        assertValue(activity, R.id.ll_measure_systolic_pressure, "110", false);
        assertValue(activity, R.id.ll_measure_diastolic_pressure, "80", false);

        // With no measuring point chosen, add is refused with a toast and nothing reaches the
        // server.
        clickText(activity, "添加");
        assertEquals("请选择测量点", ShadowToast.getTextOfLatestToast());
        assertTrue(account.pressures.isEmpty());

        activity.findViewById(R.id.ll_test_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.dp_date_wheel)).updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2024-03-05", date.getText().toString());
        // This point is stored as pointInTime "2", as checked below.
        activity.findViewById(R.id.rb_sleep_bf).performClick();
        // Only systolic changes, so the stored pair is 145 over the default 80.
        type(activity, R.id.ll_measure_systolic_pressure, "145");

        clickText(activity, "添加");
        // The server checks run only after the screen finishes, by which time the add has
        // completed.
        await(activity::isFinishing);
        assertEquals(1, account.pressures.size());
        assertEquals("145/80", account.lastPressure());
        assertEquals("2024-03-05", account.pressures.get(0).getString("postDate"));
        assertEquals("2", account.pressures.get(0).getString("pointInTime"));
        // Type 1 marks blood pressure, and the value gets the mmHg unit appended.
        assertEquals(1, screens.events.get(0).type);
        assertEquals("145/80mmHg", screens.events.get(0).value);
    }

    @Test
    public void abnormalPressuresAreColouredAndTheRulerKeepsToItsRange() {
        int sys = R.id.ll_measure_systolic_pressure;
        int dia = R.id.ll_measure_diastolic_pressure;
        String[][] cases = {{"89", "abnormal"}, {"90", "normal"}, {"139", "normal"}, {"140", "abnormal"}};
        for (String[] c : cases) {
            type(activity, sys, c[0]);
            assertValue(activity, sys, c[0], c[1].equals("abnormal"));
        }
        String[][] diaCases = {{"59", "abnormal"}, {"60", "normal"}, {"89", "normal"}, {"90", "abnormal"}};
        for (String[] c : diaCases) {
            type(activity, dia, c[0]);
            assertValue(activity, dia, c[0], c[1].equals("abnormal"));
        }

        MeasureRulerView ruler = find(activity.findViewById(sys), MeasureRulerView.class);
        // A long leftward drag stops at 250 and a long rightward one at 60, the ruler's limits,
        // and both lie outside the normal band.
        drag(ruler, 300, 20, -5000, 20);
        assertEquals(250f, ruler.getCurrentVal(), 0f);
        assertValue(activity, sys, "250", true);
        drag(ruler, 10, 20, 5000, 20);
        assertEquals(60f, ruler.getCurrentVal(), 0f);
        assertValue(activity, sys, "60", true);
        // Typed values are clamped as well: 300 becomes 250.
        type(activity, sys, "300");
        assertEquals(250f, ruler.getCurrentVal(), 0f);
        assertValue(activity, sys, "250", true);
    }
}
