/*
 * Drives the doctor schedule screen with Robolectric against the Backend rule's server. The test
 * signs in and opens the screen with a doctor passed as an intent extra, then waits for the week's
 * list and checks its rows. It then steps the shown week back and forward with the two arrow
 * controls. One more step past the week after the current one must leave the period label
 * unchanged and raise a dialog that its right button closes. The week helper builds the label each
 * step is compared with.
 */
package com.belvalin.hs.g.cn.patient.module.home.schedule;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.rowText;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.HomeData;
import com.belvalin.hs.g.cn.patient.module.home.SignScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManageActivityTest {

    @Rule
    public Backend backend = new Backend();

    private ScheduleManageActivity screen;

    /**
     * Finds the Monday of the current week with previousOrSame, so a Monday maps to itself, and
     * shifts it by weeksFromNow weeks. The label is that Monday's ISO date, a tilde, and only the
     * day part of the following Sunday, which is characters 8 onward of its ISO date. The result
     * has the form yyyy-MM-dd~dd, and a Sunday falling in the next month still shows just its
     * two-digit day.
     */
    private static String week(int weeksFromNow) {
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weeksFromNow);
        return monday + "~" + monday.plusDays(6).toString().substring(8);
    }

    /**
     * The screen updates the period label asynchronously after the click, so this waits for the
     * exact expected text rather than reading the label once.
     */
    private void go(int button, final String expectedWeek) {
        screen.findViewById(button).performClick();
        await(() -> expectedWeek.equals(text(screen, R.id.tv_period)));
    }

    @Test
    public void theWeeksGoBackAndForthAndAWeekWithoutScheduleShowsTheDialog() {
        SignScreens.signIn(backend.server);
        HomeData.DoctorInfo doctor = new HomeData.DoctorInfo();
        doctor.doctorid = "2001";
        doctor.name = "王丽华";
        doctor.dept = "全科";
        doctor.duty = "主治医师";
        screen = start(ScheduleManageActivity.class, new Intent().putExtra("extra_doctor_info", doctor));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_view_schedule);
        // The adapter only appears once the schedule has loaded, so every row assertion below
        // depends on this wait.
        await(() -> list.getAdapter() != null);
        assertEquals(week(0), text(screen, R.id.tv_period));
        assertEquals("王丽华", text(screen, R.id.tv_doctor_name));
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("周一", rowText(list, 0, R.id.tv_day_of_week));
        assertEquals("家庭医生签约服务", rowText(list, 0, R.id.tv_afternoon_schedule));
        assertEquals("休息", rowText(list, 2, R.id.tv_morning_schedule));

        // The left control moves one week back and the right control one week forward. Each step
        // is checked against the label that week() computes for the same offset.
        go(R.id.tv_left_controller, week(-1));
        go(R.id.tv_right_controller, week(0));
        go(R.id.tv_right_controller, week(1));

        // schedules are published up to the end of next week
        screen.findViewById(R.id.tv_right_controller).performClick();
        // The wait needs both a dialog and its right confirm button to be present before the test
        // reads or clicks it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right) != null);
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(none.isShowing());
        // The refused step must leave the shown week on next week, not move it to the week after.
        assertEquals(week(1), text(screen, R.id.tv_period));
        none.findViewById(R.id.btn_confirm_right).performClick();
        assertFalse(none.isShowing());
    }
}
