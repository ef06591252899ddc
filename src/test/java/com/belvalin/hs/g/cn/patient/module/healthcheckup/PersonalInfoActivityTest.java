/*
 * Fills the personal-info form for a free examination slot and checks its checks and the server's
 * answers. Each wrong ID or birth-certificate entry must give its own toast and book nothing. The
 * form with an empty birth-certificate number books the slot and hands over to the ticket screen.
 * Submitting the same slot again is refused by the server and leaves one booking.
 */
package com.belvalin.hs.g.cn.patient.module.healthcheckup;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static java.time.DayOfWeek.FRIDAY;
import static java.time.DayOfWeek.MONDAY;
import static java.time.DayOfWeek.WEDNESDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.module.childhealth.Bookings;
import com.belvalin.hs.server.BookingRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theFormChecksTheIdAndBirthCertificateNumbersAndASlotBookedMeanwhileIsRefused() {
        Bookings.signIn(backend.server);
        // The slot is fetched through the app's API the way the calendar would hand it on; type 2
        // marks an examination.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)
                .putExtra("info", Bookings.freeSlot("examine", Bookings.nextDay(MONDAY, WEDNESDAY, FRIDAY))).putExtra("type", 2);
        PersonalInfoActivity form = Backend.start(PersonalInfoActivity.class, intent);
        // Each entry gives an ID number, a birth-certificate number and the toast that must
        // follow. The first entry fails on the ID alone, so the ID is checked before the
        // birth-certificate number.
        String[][] entries = {
                {"310105201803011234", "", "请输入合法身份证号"},
                {Bookings.CHILD_ID, "a123456789", "格式错误,出生证号首字母大写"},
                {Bookings.CHILD_ID, "A1234", "请输入合法出生证号"}};
        type(form, R.id.et_name, "王小明");
        for (String[] entry : entries) {
            type(form, R.id.et_idcard, entry[0]);
            type(form, R.id.et_birth_number, entry[1]);
            form.findViewById(R.id.btn_commit).performClick();
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused entries reached the server.
        assertEquals(0, BookingRoutes.bookings(backend.server, Bookings.MOBILE).size());

        // The ID stays the valid one typed last; an empty birth-certificate number is accepted.
        type(form, R.id.et_birth_number, "");
        form.findViewById(R.id.btn_commit).performClick();
        Intent[] toTicket = new Intent[1];
        // Booking goes through the server, so this waits for the hand-over intent and keeps it in
        // the array.
        await(() -> (toTicket[0] = next(form)) != null);
        assertEquals(QRCodeActivity.class.getName() + " 2", toTicket[0].getComponent().getClassName() + " " + toTicket[0].getIntExtra("type", 0));
        assertEquals("examine", BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(0).getString("service"));

        // A second submit for the same slot is answered with the server's slot-taken toast, starts
        // no further screen and adds no booking.
        form.findViewById(R.id.btn_commit).performClick();
        await(() -> "该时段已被预约，请选择其他时段".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(form));
        assertEquals(1, BookingRoutes.bookings(backend.server, Bookings.MOBILE).size());
    }
}
