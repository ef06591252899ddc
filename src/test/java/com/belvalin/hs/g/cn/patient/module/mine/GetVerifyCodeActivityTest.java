/*
 * Runs the register, forgotten-password and modify-password flows end to end against the Backend
 * rule's server. All three start from a GetVerifyCodeActivity subclass. open builds a screen and
 * types MOBILE. checkCode requests a code, types the one the server recorded and expects
 * SetPwdActivity next, whose type extra must be 0, 1 or 2 depending on the flow. setPassword then
 * completes that screen. Each test checks where its flow ends: signed in on the main screen, back
 * at login with the account filled in, or signed out at login. The last test covers a refused
 * mobile number and a wrong code.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.module.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetVerifyCodeActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String MOBILE = "13812345678";

    /**
     * The view with this id must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The type parameter lets callers keep the concrete subclass while every flow starts with the
     * same mobile number already typed.
     */
    private <T extends GetVerifyCodeActivity> T open(Class<T> screenClass) {
        T screen = Robolectric.buildActivity(screenClass).setup().get();
        type(screen, R.id.et_mobile, MOBILE);
        return screen;
    }

    /** Requests a code, enters the one the server sent and goes on: the intent of the password screen. */
    private Intent checkCode(GetVerifyCodeActivity screen) {
        screen.findViewById(R.id.tv_get_code).performClick();
        // The test treats the get-code control turning disabled as the sign that the request went
        // out. Only then does it read the server's last code for MOBILE.
        await(() -> !screen.findViewById(R.id.tv_get_code).isEnabled());
        type(screen, R.id.et_verify_code, backend.server.lastCode(MOBILE));
        screen.findViewById(R.id.btn_next).performClick();
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it before
        // getNextStartedActivity takes it on the next line.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetPwdActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Types the same password into both fields so the match check passes. It then waits for the
     * screen to finish, which marks the server call as done.
     */
    private SetPwdActivity setPassword(Intent intent, String password) {
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        type(screen, R.id.et_pwd, password);
        type(screen, R.id.et_pwd_confirm, password);
        screen.findViewById(R.id.btn_submit).performClick();
        await(screen::isFinishing);
        return screen;
    }

    /**
     * Takes the next started intent off the queue; if none was started this throws
     * NullPointerException.
     */
    private static String nextScreen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registerWithTheServersCodeEndsSignedInOnTheMainScreen() {
        // The flow must start signed out, so any user left in the AccountManager singleton is
        // cleared first.
        AccountManager.getInstance().clearUser();
        RegisterActivity register = open(RegisterActivity.class);
        Intent next = checkCode(register);
        assertEquals(0, next.getIntExtra("type", -1));

        SetPwdActivity setPwd = setPassword(next, "abc123");

        assertEquals("abc123", backend.server.user(MOBILE).password);
        assertTrue(AccountManager.getInstance().isRegistered());
        assertEquals(MOBILE, AccountManager.getInstance().getUser().account);
        // Finishing the password step must also close the register screen that started the flow.
        assertTrue(register.isFinishing());
        Intent main = shadowOf(setPwd).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen built from that intent must stay open with the newly registered user.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void forgotPasswordReturnsToLoginWithTheAccountAndTheNewPasswordLogsIn() {
        // The server needs an existing account for the forgotten-password flow to change.
        backend.server.addUser(MOBILE, "old123");
        AccountManager.getInstance().clearUser();
        Intent next = checkCode(open(ForgetPwdActivity.class));
        assertEquals(1, next.getIntExtra("type", -1));

        SetPwdActivity setPwd = setPassword(next, "new456");

        assertEquals("new456", backend.server.user(MOBILE).password);
        Intent loginIntent = shadowOf(setPwd).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The login intent carries the account, so the field is already filled and only the new
        // password is typed.
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        type(login, R.id.et_pwd, "new456");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertTrue(AccountManager.getInstance().isRegistered());
    }

    @Test
    public void modifyPasswordFromSettingsThenSignedOut() {
        User user = backend.signIn(MOBILE, "old123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.password).performClick();
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(MOBILE, ((EditText) modify.findViewById(R.id.et_mobile)).getText().toString());
        // With a signed-in user, the modify screen takes the mobile number from that user and
        // disables the field.
        assertFalse(modify.findViewById(R.id.et_mobile).isEnabled());

        Intent next = checkCode(modify);
        assertEquals(2, next.getIntExtra("type", -1));
        SetPwdActivity setPwd = setPassword(next, "new456");

        assertEquals("new456", backend.server.user(MOBILE).password);
        // Changing the password signs the user out and closes both the modify screen and the
        // settings screen under it.
        assertFalse(AccountManager.getInstance().isRegistered());
        assertEquals(LoginActivity.class.getName(), nextScreen(setPwd));
        assertTrue(modify.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aBadMobileIsRefusedAndAWrongCodeKeepsTheScreen() {
        AccountManager.getInstance().clearUser();
        RegisterActivity register = open(RegisterActivity.class);
        // A seven-digit number is refused locally with a toast, so the server never records a code
        // for it.
        type(register, R.id.et_mobile, "1381234");
        register.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入有效的手机号码！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastCode("1381234"));

        type(register, R.id.et_mobile, MOBILE);
        register.findViewById(R.id.tv_get_code).performClick();
        await(() -> backend.server.lastCode(MOBILE) != null);
        // Picks whichever of two fixed codes differs from the one the server sent, so the entered
        // code is always wrong.
        type(register, R.id.et_verify_code, "000000".equals(backend.server.lastCode(MOBILE)) ? "111111" : "000000");
        register.findViewById(R.id.btn_next).performClick();
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code starts no screen and creates no account on the server.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(backend.server.user(MOBILE));
    }
}
