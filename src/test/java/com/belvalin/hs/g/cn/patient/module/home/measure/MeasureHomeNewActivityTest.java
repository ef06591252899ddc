/*
 * Checks the measure overview screen. It first shows the last values passed as extras in the start
 * intent. Each button and row starts the expected activity: the history rows carry their tab index
 * in extra_position, and the others carry none. Posting a MeasureSuccessEvent on EventBus makes it
 * reload all three values from the backend account. The controller is destroyed at the end so the
 * activity runs through its full lifecycle.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.server.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeasureHomeNewActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void overviewShowsTheLastValuesOpensEachScreenAndReloadsAfterAnAdd() {
        Account account = MeasureScreens.signIn(backend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureHomeNewActivity.class)
                .putExtra("extra_bs_value", "6.0mmol/L")
                .putExtra("extra_bp_value", "120/80mmHg")
                .putExtra("extra_bmi_value", "22.5");
        ActivityController<MeasureHomeNewActivity> controller = Robolectric.buildActivity(MeasureHomeNewActivity.class, intent);
        MeasureHomeNewActivity activity = controller.setup().get();
        TextView pressure = activity.findViewById(R.id.tv_blood_presure_value);
        TextView sugar = activity.findViewById(R.id.tv_blood_sugar_value);
        TextView bmi = activity.findViewById(R.id.tv_bmi_value);
        assertEquals("120/80mmHg", pressure.getText().toString());
        assertEquals("6.0mmol/L", sugar.getText().toString());
        assertEquals("22.5", bmi.getText().toString());

        // Each entry holds the view to click, the activity class the started intent must name, and
        // the extra_position it must carry, or null when that extra must be absent.
        Object[][] buttons = {
                {R.id.btn_measure_blood_pressure, MeasureBloodPressureActivity.class, null},
                {R.id.btn_measure_blood_sugar, MeasureBloodSugarActivity.class, null},
                {R.id.btn_measure_bmi, MeasureBMIActivity.class, null},
                {R.id.ll_blood_sugar, MeasureHistoryNewActivity.class, 0},
                {R.id.ll_blood_pressure, MeasureHistoryNewActivity.class, 1},
                {R.id.ll_bmi, MeasureHistoryNewActivity.class, 2},
                {R.id.tv_more_record, MeasureHistoryNewActivity.class, null}};
        for (Object[] b : buttons) {
            activity.findViewById((Integer) b[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent and not an earlier one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            if (b[2] == null) {
                assertFalse(next.hasExtra("extra_position"));
            } else {
                // getIntExtra falls back to -1, so a missing extra fails the comparison instead of
                // passing unnoticed.
                assertEquals(b[2], next.getIntExtra("extra_position", -1));
            }
        }

        // These values differ from the intent extras, so any change on screen must come from a
        // reload.
        account.pressures.add(JSON.parseObject("{\"postDate\":\"2024-03-05\",\"systolic\":\"135\",\"diastolic\":\"85\"}"));
        account.bloodSugars.add(JSON.parseObject("{\"postDate\":\"2024-03-05\",\"fpg\":\"5.6\"}"));
        account.bmis.add(JSON.parseObject("{\"postDate\":\"2024-03-04\",\"height\":\"180\",\"weight\":\"65\"}"));
        // Only a pressure event is posted, yet sugar and BMI update too. The event therefore
        // triggers a full reload rather than showing just its own value.
        EventBus.getDefault().post(new MeasureSuccessEvent(MeasureSuccessEvent.TYPE_BP, "135/85mmHg"));
        // The reload is asynchronous, so the test waits for the pressure text before it checks the
        // other two.
        await(() -> "135/85mmHg".equals(pressure.getText().toString()));
        assertEquals("5.6mmol/L", sugar.getText().toString());
        // 65 kg at 180 cm gives 20.06, shown as 20.1.
        assertEquals("20.1", bmi.getText().toString());
        controller.destroy();
    }
}
