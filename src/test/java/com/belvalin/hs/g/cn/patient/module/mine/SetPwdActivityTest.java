/*
 * Checks SetPwdActivity's form rules with no server. open signs out and starts the screen with a
 * type, a mobile number and a verify code in its intent. submit types a password pair, clicks
 * submit and returns the latest toast. With type 0 the user agreement row shows and its link
 * starts ProtocolActivity; with type 1 the row is hidden.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.module.setting.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

    private static SetPwdActivity open(int type) {
        AccountManager.getInstance().clearUser();
        return Robolectric.buildActivity(SetPwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class)
                .putExtra("type", type).putExtra("mobile", "13812345678").putExtra("verify_code", "123456")).setup().get();
    }

    /**
     * Returns the latest toast, which can still be an earlier one if this submit shows none.
     */
    private static String submit(SetPwdActivity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_pwd_confirm)).setText(confirm);
        screen.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordRulesAndTheUserAgreementLinkOfTheRegisterForm() {
        SetPwdActivity register = open(0);

        // "abc12" has five characters, one short of the minimum. "abc 123" has seven characters
        // but contains a space; both get the same message.
        assertEquals("密码为长度为6-18位，数字、英文及字符组成，请重新输入！", submit(register, "abc12", "abc12"));
        assertEquals("密码为长度为6-18位，数字、英文及字符组成，请重新输入！", submit(register, "abc 123", "abc 123"));
        assertEquals("两次输入的密码不一致！", submit(register, "abc123", "abc124"));
        // None of the three refused submits may start another screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_register_protocol).getVisibility());
        register.findViewById(R.id.tv_register_protocol).performClick();
        assertEquals(ProtocolActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, open(1).findViewById(R.id.ll_register_protocol).getVisibility());
    }
}
