/*
 * Checks how account screens behave around sign-in. With no user, five account screens finish at
 * once and start LoginActivity, while four sign-up screens stay open and start nothing. Logout
 * goes through a confirm dialog. The test subscribes itself on the default EventBus only around
 * the confirm click and collects AccountChangeEvents in events. It expects one event with isLogin
 * false, a cleared user, and a login form that keeps the account.
 */
package com.belvalin.hs.g.cn.patient.module.setting;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.g.cn.patient.module.center.CertificationActivity;
import com.belvalin.hs.g.cn.patient.module.center.MessageActivity;
import com.belvalin.hs.g.cn.patient.module.mine.BindIdCardActivity;
import com.belvalin.hs.g.cn.patient.module.mine.ForgetPwdActivity;
import com.belvalin.hs.g.cn.patient.module.mine.LoginActivity;
import com.belvalin.hs.g.cn.patient.module.mine.ModifyPwdActivity;
import com.belvalin.hs.g.cn.patient.module.mine.RegisterActivity;
import com.belvalin.hs.g.cn.patient.module.mine.SetPwdActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String MOBILE = "13812345678";

    /**
     * JUnit creates a new test instance for each test, so this list starts empty in each one and
     * only fills while the test is registered on the bus.
     */
    private final List<AccountChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(AccountChangeEvent event) {
        events.add(event);
    }

    @Test
    public void signedOutTheAccountScreensSendToLoginAndTheSignUpScreensOpen() {
        AccountManager.getInstance().clearUser();
        for (Class<? extends Activity> screen : Arrays.asList(SettingActivity.class, ModifyPwdActivity.class,
                MessageActivity.class, CertificationActivity.class, BindIdCardActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The simple name as assertion message shows which of the screens did not finish.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // These screens must open without a signed-in user and start no redirect.
        for (Class<? extends Activity> screen : Arrays.asList(RegisterActivity.class, ForgetPwdActivity.class,
                SetPwdActivity.class, ProtocolActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            assertNull(screen.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void logoutAfterTheConfirmClearsTheUserAndTheLoginFormKeepsTheAccount() {
        User user = backend.signIn(MOBILE, "abc123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.backLogin).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出登录？", shadowOf(confirm).getMessage());
        // Before the confirm, the user is still signed in: the logout click only shows the dialog.
        assertTrue(AccountManager.getInstance().isRegistered());
        // Registering only after the dialog shows keeps earlier events out of the list. The
        // finally block makes sure the shared default bus does not keep this test subscribed if
        // the wait fails.
        EventBus.getDefault().register(this);
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(settings::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }

        assertFalse(AccountManager.getInstance().isRegistered());
        // Exactly one event: the logout sends a single AccountChangeEvent.
        assertEquals(1, events.size());
        assertFalse(events.get(0).isLogin);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.et_account)).getText().toString());
    }
}
