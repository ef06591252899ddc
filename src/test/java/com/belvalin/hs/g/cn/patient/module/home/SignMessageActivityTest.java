/*
 * Checks that the sign message form refuses a bad ID card number, and then a ten-digit mobile
 * number, each with its own alert message. It also checks that neither refusal starts the next
 * screen. The activity gets the default hospital and doctor id "2001" as extras.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.pick;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignMessageActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aBadIdCardOrPhoneNumberIsRefusedWithTheFormsMessage() {
        SignScreens.signIn(backend.server);
        SignMessageActivity message = start(SignMessageActivity.class, new Intent()
                .putExtra("extra_hospital_info", new HospitalRepository().getDefaultHospital())
                .putExtra("extra_doctor_id", "2001"));
        // This number differs from SignScreens.ID_CARD only in its last digit, and the form
        // refuses it.
        type(message, R.id.et_id_card, "310105199003071235");
        message.findViewById(R.id.btn_next_sign_message).performClick();
        assertEquals("请输入正确的身份证号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(message, R.id.et_id_card, SignScreens.ID_CARD);
        // A card type must be picked from the wheel before a card number is typed.
        message.findViewById(R.id.ll_card_type).performClick();
        pick("社保");
        type(message, R.id.et_card, "A12345678");
        // Ten digits, which is neither of the 8 or 11 lengths the message names.
        type(message, R.id.et_mobile_phone, "1381234567");
        message.findViewById(R.id.btn_next_sign_message).performClick();
        assertEquals("请输入正确的8位或11位手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal leaves a started intent behind.
        assertNull(next(message));
    }
}
