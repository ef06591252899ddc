/*
 * Runs the four-step pregnancy-card application end to end. It books a weekday slot in the
 * calendar, fills the appointment form, then walks the steps of PuerperaInfoActivity, each a
 * fragment tagged PuerperaInfoActivity plus its index, and opens the QR ticket. It then reads the
 * booking the server stored and checks every field that was sent. It also shows that a second
 * booking for the same id card and day is refused with a toast. A second test checks that back
 * returns to the previous step with its entries kept, and that leaving the first step asks for
 * confirmation.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.pick;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static com.belvalin.hs.g.cn.patient.view.calendar.component.DayState.CURRENT_MONTH;
import static java.time.DayOfWeek.FRIDAY;
import static java.time.DayOfWeek.MONDAY;
import static java.time.DayOfWeek.THURSDAY;
import static java.time.DayOfWeek.TUESDAY;
import static java.time.DayOfWeek.WEDNESDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.module.childhealth.AppointmentActivity;
import com.belvalin.hs.g.cn.patient.module.childhealth.Bookings;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.QRCodeActivity;
import com.belvalin.hs.server.BookingRoutes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class PuerperaInfoActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void signIn() {
        Bookings.signIn(backend.server);
    }

    /**
     * Idles the main looper first so pending fragment transactions have committed before the
     * lookup by tag. It yields null if no fragment has that tag.
     */
    private static Fragment step(PuerperaInfoActivity form, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return form.getSupportFragmentManager().findFragmentByTag("PuerperaInfoActivity" + i);
    }

    /**
     * Looks the id up in the step's own root view, so ids that recur in several steps, such as the
     * address fields, resolve within that step.
     */
    private static void type(Fragment step, int id, String text) {
        ((TextView) step.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment step, int id) {
        step.getView().findViewById(id).performClick();
    }

    /** Step 1: 孕次, 产次 and the last menstruation picked (the picker opens on today). */
    private static void fillFirstStep(PuerperaInfoActivity form) {
        type(step(form, 0), R.id.et_gravidity_times, "2");
        type(step(form, 0), R.id.et_delivery_times, "1");
        click(step(form, 0), R.id.ll_last_menstruation);
        Bookings.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(step(form, 0), R.id.btn_next);
    }

    private static void pickAddress(Fragment step, String detail) {
        // Levels and names match by index. Each level is clicked and its name picked in order,
        // from the top level down.
        int[] levels = {R.id.ll_province, R.id.ll_city, R.id.ll_area, R.id.ll_street, R.id.ll_village};
        String[] names = {"上海市", "上海市", "长宁区", "天山路街道", "天山四村社区居委会"};
        for (int i = 0; i < levels.length; i++) {
            click(step, levels[i]);
            pick(names[i]);
        }
        type(step, R.id.et_detailed_address, detail);
    }

    /**
     * Uses Backend.type because this is an activity, not a step fragment. The 社保 choice is sent as
     * insurance type 0.
     */
    private static void fillAppointment(PuerperaAppointmentInfoActivity info) {
        Backend.type(info, R.id.et_name, "李娟");
        Backend.type(info, R.id.et_idcard, Bookings.WOMAN_ID);
        Backend.type(info, R.id.et_medical_insurance_card, "A1234567B");
        info.findViewById(R.id.ll_insurance_card_type).performClick();
        pick("社保");
        info.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void theFourStepApplicationBooksThePregnancyCardAndASecondOneForThatDayIsRefused() throws Exception {
        // Chooses the next day that falls Monday to Friday.
        LocalDate day = Bookings.nextDay(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY);
        AppointmentActivity calendar = Bookings.open("puerpera");
        // Waits until the calendar marks that day as CURRENT_MONTH before tapping it.
        await(() -> Bookings.marked(calendar, day, CURRENT_MONTH));
        Bookings.tapDay(calendar, day);
        Bookings.row((RecyclerView) calendar.findViewById(R.id.rv_schedule), 0).findViewById(R.id.tv_yuyue).performClick();
        // toInfo is kept so a second appointment form can be started for the same slot at the end.
        Intent toInfo = next(calendar);
        PuerperaAppointmentInfoActivity info = start(PuerperaAppointmentInfoActivity.class, toInfo);
        fillAppointment(info);
        Intent[] toForm = new Intent[1];
        await(() -> (toForm[0] = next(info)) != null);

        PuerperaInfoActivity form = start(PuerperaInfoActivity.class, toForm[0]);
        fillFirstStep(form);
        type(step(form, 1), R.id.et_husband_name, "张伟");
        type(step(form, 1), R.id.et_husband_age, "32");
        type(step(form, 1), R.id.et_husband_phone, "13900000002");
        click(step(form, 1), R.id.ll_husband_profession);
        pick("专业技术人员");
        click(step(form, 1), R.id.btn_next);
        click(step(form, 2), R.id.ll_household_register_type);
        pick("本市非农");
        pickAddress(step(form, 2), "天山四村12号");
        click(step(form, 2), R.id.btn_next);
        pickAddress(step(form, 3), "天山四村12号201室");
        type(step(form, 3), R.id.et_height, "162");
        type(step(form, 3), R.id.et_weight, "55");
        click(step(form, 3), R.id.ll_abnormal_procreate);
        pick("无");
        // The ticket intent appears only after the submission returns from the server, hence the
        // poll.
        click(step(form, 3), R.id.btn_submit);
        Intent[] toTicket = new Intent[1];
        await(() -> (toTicket[0] = next(form)) != null);

        JSONObject booking = BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(0);
        JSONObject sent = booking.getJSONObject("form");
        // Expected values in the order of the sent fields. The picked options arrive as codes: 社保
        // as 0, the profession as 1, 本市非农 as 1 and 无 as 2.
        assertEquals("李娟 " + Bookings.WOMAN_ID + " A1234567B 0 " + day + " 2 1 张伟 32 1 13900000002 1 天山四村12号 天山四村12号201室 162 55 2",
                String.join(" ", sent.getString("name"), sent.getString("idcardNo"), sent.getString("insuranceCardNo"),
                        sent.getString("insuranceCardType"), sent.getString("appointmentDate"), sent.getString("gravidityTimes"),
                        sent.getString("deliveryTimes"), sent.getString("husbandName"), sent.getString("husbandAge"),
                        sent.getString("husbandProfession"), sent.getString("husbandPhone"), sent.getString("householdRegisterType"),
                        sent.getString("residentialAddress"), sent.getString("householdRegisterAddress"), sent.getString("height"),
                        sent.getString("weight"), sent.getString("abnormalProcreate")));
        // Both addresses were picked through the same five levels, so their area fields match. The
        // neighbourhood picked must reach the form non-empty.
        assertEquals(sent.getString("residentialArea"), sent.getString("householdRegisterArea"));
        assertFalse(sent.getString("residentialNeighborhood").isEmpty());
        assertEquals(LocalDate.now().toString(), sent.getString("lastMenstruation"));
        QRCodeActivity ticket = start(QRCodeActivity.class, toTicket[0]);
        // The ticket intent carries type 3, and the QR image must encode the booking's
        // numPassword.
        assertEquals(3, toTicket[0].getIntExtra("type", 0));
        assertEquals(booking.getString("numPassword"), Bookings.qrText((android.widget.ImageView) ticket.findViewById(R.id.iv_qrcode)));
        assertEquals(day.toString(), text(ticket, R.id.tv_date));

        // Reuses the first intent for the same slot and id card, so the server refuses: a toast
        // appears and no activity is started.
        PuerperaAppointmentInfoActivity second = start(PuerperaAppointmentInfoActivity.class, toInfo);
        fillAppointment(second);
        await(() -> "该身份证号当天已在本院预约建卡，请勿重复预约".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(second));
    }

    @Test
    public void backReturnsToThePreviousStepWithItsEntriesAndLeavingTheFirstStepIsConfirmed() {
        // An empty ReservationItem is enough because this test never submits.
        PuerperaInfoActivity form = start(PuerperaInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PuerperaInfoActivity.class).putExtra("extra_info", new ReservationItem()));
        // Pressing next on an empty first step shows a dialog asking for 孕次 and stays on that
        // step.
        click(step(form, 0), R.id.btn_next);
        assertEquals("请输入孕次", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        fillFirstStep(form);
        // Moving on hides step 0 instead of removing it, which is how its entries survive going
        // back.
        assertTrue(step(form, 0).isHidden());
        // tv_navigator views mark the current step by their selected state.
        assertTrue(form.findViewById(R.id.tv_navigator1).isSelected());

        form.onBackPressed();
        assertFalse(step(form, 0).isHidden());
        assertTrue(step(form, 1).isHidden());
        assertTrue(form.findViewById(R.id.tv_navigator0).isSelected());
        assertEquals("2", ((TextView) step(form, 0).getView().findViewById(R.id.et_gravidity_times)).getText().toString());

        // Back on the first step opens a confirmation dialog. The activity finishes only after the
        // positive button is pressed.
        form.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定返回 ? ", shadowOf(confirm).getMessage().toString());
        assertFalse(form.isFinishing());
        Bookings.press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }
}
