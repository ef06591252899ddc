/*
 * Drives MainActivity and LoginActivity through Robolectric against the server held by the Backend
 * rule. The cases are a signed-out launch, password and SMS-code login, a wrong password, tab
 * selection by extra and by click, exiting with a double back press, the update dialog on first
 * focus, and an expired token. The AccountManager singleton carries the user between screens, so
 * each test either clears it or signs in before an activity is built. Login tests click through
 * LoginActivity, await its finishing, then build MainActivity from the intent that next returns.
 */
package com.belvalin.hs.g.cn.patient;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.DictRepository;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.module.home.HomeFragment;
import com.belvalin.hs.g.cn.patient.module.mine.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The rule supplies backend.server, on which tests register accounts, set the app version and
     * read back sent codes.
     */
    @Rule
    public Backend backend = new Backend();

    private static final String MOBILE = "13812345678";

    /**
     * Puts a signed-in user in AccountManager before MainActivity is built, so the tab and back
     * tests reach the main screen instead of the signed-out path shown in the first test.
     */
    private void signIn() {
        User user = backend.signIn(MOBILE, "abc123");
    }

    /**
     * Clears any stored user before building, so LoginActivity starts signed out and isRegistered
     * later reflects only this login; callers fill the password or code and click btn_login.
     */
    private LoginActivity loginScreen() {
        AccountManager.getInstance().clearUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(MOBILE);
        return login;
    }

    /**
     * The main tabs are pages of this ViewPager, so its current item is the tab index the tests
     * assert: 0 after login, 2 from the position extra, 3 after tapping tab_mine.
     */
    private static ViewPager pager(Activity main) {
        return (ViewPager) main.findViewById(R.id.pager_main);
    }

    @Test
    public void theLauncherIntentStartsMainActivityAndASignedOutUserLandsOnLogin() throws Exception {
        // With no user stored, setup finishes MainActivity at once and its next started activity
        // is LoginActivity; the launcher intent is checked first so the test really starts from
        // MainActivity.
        AccountManager.getInstance().clearUser();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void passwordLoginOpensTheHomeTab() {
        backend.server.addUser(MOBILE, "abc123");
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // await holds the test until LoginActivity finishes, so next(login) reads the intent it
        // started on success rather than nothing.
        await(login::isFinishing);

        Intent intent = next(login);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(AccountManager.getInstance().isRegistered());
        // MainActivity is built from the intent login started, so any extras login put on it take
        // effect; with none selecting a tab it opens on page 0 with HomeFragment first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(0, pager(main).getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
    }

    @Test
    public void smsCodeLoginUsesTheCodeTheServerSent() {
        backend.server.addUser(MOBILE, "abc123");
        LoginActivity login = loginScreen();
        // tv_login_mode switches the form to code login and tv_get_code asks the server for a
        // code; the test reads that code back through lastCode once it is non-null instead of
        // assuming a value.
        login.findViewById(R.id.tv_login_mode).performClick();
        login.findViewById(R.id.tv_get_code).performClick();
        await(() -> backend.server.lastCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(backend.server.lastCode(MOBILE));
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);

        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The stored user's account equals the mobile number, showing the code login saved the
        // user returned by the server.
        assertEquals(MOBILE, AccountManager.getInstance().getUser().account);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        backend.server.addUser(MOBILE, "abc123");
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc999");
        login.findViewById(R.id.btn_login).performClick();
        // The awaited toast is the server's reply to the bad password; after it appears,
        // LoginActivity must still be open and no user may be stored.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isRegistered());
    }

    @Test
    public void theTabsSwitchAndPositionTwoOpensTheInquiryTab() {
        signIn();
        // The position extra 2 selects the third page on create; tapping tab_mine moves to 3 and
        // marks that tab selected; newIntent on the same live activity returns to 2, so the extra
        // is honoured on a new intent as well as on create.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", 2)).setup();
        MainActivity main = controller.get();
        assertEquals(2, pager(main).getCurrentItem());

        main.findViewById(R.id.tab_mine).performClick();
        assertEquals(3, pager(main).getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("position", 2));
        assertEquals(2, pager(main).getCurrentItem());
    }

    @Test
    public void aSecondBackWithinThreeSecondsExits() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same key-down event is sent twice with no delay between, which is well within three
        // seconds: the first press only shows the toast, the second finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstFocusOffersANewerAppVersionFromDictVersion() {
        signIn();
        backend.server.setAppVersion("9.0", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update information is fetched after startup, so the test waits until DictRepository
        // holds it before giving focus.
        await(() -> DictRepository.getInstance().getAppUpdate() != null);

        ((BaseApp) BaseApp.getInstance()).needRefresh = true;
        main.onWindowFocusChanged(true);

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        assertFalse(((BaseApp) BaseApp.getInstance()).needRefresh);
    }

    @Test
    public void anExpiredTokenClearsTheUserAndOpensLogin() {
        signIn();
        User stale = AccountManager.getInstance().getUser();
        // The stored user keeps its account but gets a token the sign-in never issued, so
        // MainActivity's startup requests run with it and the activity is expected to finish and
        // clear the user.
        stale.token = "expired";
        AccountManager.getInstance().setUser(stale);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(main::isFinishing);

        assertFalse(AccountManager.getInstance().isRegistered());
        // MainActivity may start other activities before LoginActivity, so the loop drains next
        // until it finds LoginActivity or runs out; a null at the end fails the assertion.
        Intent login = next(main);
        while (login != null && !LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = next(main);
        }
        assertNotNull(login);
    }
}
