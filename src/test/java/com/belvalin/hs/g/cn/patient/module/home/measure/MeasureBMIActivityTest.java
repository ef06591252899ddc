/*
 * Tests the BMI entry screen. Typing a height and a weight into the two ruler rows updates a live
 * label showing the value and its band. Adding stores the pair on the server Account, posts an
 * event and closes the screen. A MeasureScreens listener is registered on EventBus before the
 * activity is built and unregistered after each test, so it collects only this test's events.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.clickText;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.settle;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.type;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
public class MeasureBMIActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Collects the measurement events the screen posts; events.get(0) is the first posted in a
     * test.
     */
    private final MeasureScreens screens = new MeasureScreens();
    private Account account;
    private MeasureBMIActivity activity;

    @Before
    public void open() {
        account = MeasureScreens.signIn(backend);
        EventBus.getDefault().register(screens);
        activity = Robolectric.buildActivity(MeasureBMIActivity.class).setup().get();
        settle();
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(screens);
    }

    /**
     * Types both values and returns the label, which updates before add is pressed.
     */
    private String label(String height, String weight) {
        type(activity, R.id.ll_measure_height, height);
        type(activity, R.id.ll_measure_weight, weight);
        return ((TextView) activity.findViewById(R.id.tv_bmi)).getText().toString();
    }

    @Test
    public void addBmiStoresHeightAndWeightPostsTheLabelAndCloses() {
        // Before any typing, the label shows the screen's starting values, 24.2 in the overweight
        // band.
        assertEquals("24.2(偏胖)", ((TextView) activity.findViewById(R.id.tv_bmi)).getText().toString());
        // BMI is weight over height in metres squared, to one decimal: 65 / 1.8² = 20.06, shown as
        // 20.1.
        assertEquals("20.1(正常)", label("180", "65"));

        clickText(activity, "添加");
        await(activity::isFinishing);
        assertEquals("180", account.bmis.get(0).getString("height"));
        assertEquals("65", account.bmis.get(0).getString("weight"));
        assertEquals("20.1", account.lastBmi());
        // Type 3 is the BMI event, while the blood pressure test sees type 1.
        assertEquals(3, screens.events.get(0).type);
        assertEquals("20.1(正常)", screens.events.get(0).value);
    }

    @Test
    public void theLiveLabelNamesEachBmiBandFromItsLowerEdge() {
        assertEquals("18.3(偏瘦)", label("200", "73"));
        assertEquals("18.5(正常)", label("200", "74"));
        assertEquals("23.8(正常)", label("200", "95"));
        assertEquals("24.0(偏胖)", label("200", "96"));
        assertEquals("26.8(偏胖)", label("200", "107"));
        assertEquals("27.0(肥胖)", label("200", "108"));
        assertEquals("29.8(肥胖)", label("200", "119"));
        assertEquals("30.0(重度肥胖)", label("200", "120"));
        assertEquals("39.6(重度肥胖)", label("150", "89"));
        assertEquals("40.0(极重度肥胖)", label("150", "90"));
    }
}
