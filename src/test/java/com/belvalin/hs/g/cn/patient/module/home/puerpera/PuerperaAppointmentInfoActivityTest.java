/*
 * Checks the appointment form's validation before it hands over to the pregnancy-card application.
 * A man's id card is rejected in a dialog. With a woman's id, insurance type 医保 and a five-digit
 * card number, the card is refused as malformed. A ten-digit number finally starts
 * PuerperaInfoActivity. The slot is passed as both info and extra_info, and the forwarded
 * ReservationItem must carry the typed entries, the account's phone, insurance type 1 and the
 * slot's numSourceId.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.pick;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static java.time.DayOfWeek.FRIDAY;
import static java.time.DayOfWeek.MONDAY;
import static java.time.DayOfWeek.THURSDAY;
import static java.time.DayOfWeek.TUESDAY;
import static java.time.DayOfWeek.WEDNESDAY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.module.childhealth.Bookings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PuerperaAppointmentInfoActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void onlyAWomansIdCardWithAWellFormedInsuranceCardGoesOnToTheApplication() {
        Bookings.signIn(backend.server);
        // Finds a free puerpera slot on the next day that falls Monday to Friday.
        ReservationItem slot = Bookings.freeSlot("puerpera", Bookings.nextDay(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY));
        PuerperaAppointmentInfoActivity form = Backend.start(PuerperaAppointmentInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PuerperaAppointmentInfoActivity.class).putExtra("info", slot).putExtra("extra_info", slot));
        type(form, R.id.et_name, "李娟");
        type(form, R.id.et_idcard, Bookings.MAN_ID);
        type(form, R.id.et_medical_insurance_card, "12345");
        form.findViewById(R.id.btn_commit).performClick();
        // With the man's id, the dialog shows the id-card message even though the card number is
        // only five digits.
        assertEquals("您输入的身份证为男性身份证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(form, R.id.et_idcard, Bookings.WOMAN_ID);
        form.findViewById(R.id.ll_insurance_card_type).performClick();
        // Chooses the named entry in the picker that the tap opened.
        pick("医保");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("医保卡格式不合法", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Ten digits pass the 医保 check. The handover comes after an asynchronous step, so the next
        // started intent is polled for.
        type(form, R.id.et_medical_insurance_card, "1234567890");
        form.findViewById(R.id.btn_commit).performClick();
        Intent[] toForm = new Intent[1];
        // The one-element array lets the lambda keep the intent it found while await polls.
        await(() -> (toForm[0] = next(form)) != null);
        assertEquals(PuerperaInfoActivity.class.getName(), toForm[0].getComponent().getClassName());
        ReservationItem filled = (ReservationItem) toForm[0].getSerializableExtra("extra_info");
        // The 医保 choice is forwarded as insurance type 1.
        assertEquals("李娟 " + Bookings.WOMAN_ID + " " + Bookings.MOBILE + " 1234567890 1 " + slot.getNumSourceId(),
                filled.getUserName() + " " + filled.getUserCardId() + " " + filled.getUserPhone() + " "
                        + filled.getInsuranceCardNo() + " " + filled.getInsuranceCardType() + " " + filled.getNumSourceId());
    }
}
