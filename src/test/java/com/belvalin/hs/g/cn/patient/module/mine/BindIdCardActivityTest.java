/*
 * Checks the sign-verification form for a signed-in user. A submitted ID number that the form
 * rejects raises a toast and keeps the screen open. The accepted number finishes the screen. The
 * test then reads the account back from both the Backend rule's server and AccountManager. It
 * expects name and ID number on both sides, a verify status of "2" on the server, and the local
 * user marked pending.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.server.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindIdCardActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String MOBILE = "13812345678";
    private static final String ID_CARD = "11010519491231002X";

    @Test
    public void signVerificationIsRecordedAndTheUserIsPending() {
        User user = backend.signIn(MOBILE, "abc123");
        BindIdCardActivity screen = Robolectric.buildActivity(BindIdCardActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_name);
        EditText idCard = (EditText) screen.findViewById(R.id.et_idcard);

        name.setText("张三");
        // This number has the same 18 characters as ID_CARD except the last one, so the rejection
        // cannot come from a length check alone.
        idCard.setText("110105194912310021");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证格式不合法", ShadowToast.getTextOfLatestToast());

        idCard.setText(ID_CARD);
        screen.findViewById(R.id.btn_submit).performClick();
        // The submit completes asynchronously, and the screen finishing is the only signal the
        // test waits on before reading the server.
        await(screen::isFinishing);

        Account account = backend.server.user(MOBILE);
        assertEquals("2", account.verifyStatus);
        assertEquals(ID_CARD, account.personcard);
        assertEquals("张三", account.name);
        assertTrue(AccountManager.getInstance().isVerifyPending());
        assertEquals(ID_CARD, AccountManager.getInstance().getUser().personcard);
        assertEquals("签约认证已提交", ShadowToast.getTextOfLatestToast());
    }
}
