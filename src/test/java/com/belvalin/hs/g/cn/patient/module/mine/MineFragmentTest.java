/*
 * Tests the "mine" tab of MainActivity for users with verify status "1", "2" and "0". openMine
 * signs in, sets name, ID number and status on the user, builds MainActivity, selects tab 3 and
 * keeps MineFragment's view in mine. click, started and dialogText then report what a row leads
 * to: either a started activity, or nothing started plus a confirm dialog's message. The tests
 * cover which header parts show, how the ID number is masked, and which rows a dialog blocks in
 * each state.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.cn.patient.module.myreservation.MyReservationActivity;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.module.center.CertificationActivity;
import com.belvalin.hs.g.cn.patient.module.center.MessageActivity;
import com.belvalin.hs.g.cn.patient.module.setting.SettingActivity;
import com.belvalin.hs.server.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;
    private View mine;

    private void openMine(String verifyStatus) {
        User user = backend.signIn("13800000002", "abc123");
        user.name = "张三";
        user.personcard = "310105199001011234";
        user.verifyStatus = verifyStatus;
        // The edits are stored back through setUser before MainActivity is built, so the fragment
        // reads the modified user when it first binds.
        AccountManager.getInstance().setUser(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigator.selectTab(3);
        // Idling the main looper runs the work queued by the tab switch before the fragments are
        // searched.
        shadowOf(main.getMainLooper()).idle();
        // If no MineFragment is found, mine stays null and every later lookup fails with
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = f.getView();
            }
        }
    }

    /**
     * Runs the click's queued main-thread work, then takes the next started intent off the queue.
     * It returns null when the click only showed a dialog.
     */
    private Intent click(int id) {
        mine.findViewById(id).performClick();
        shadowOf(main.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private String started(int id) {
        return click(id).getComponent().getClassName();
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_msg)).getText().toString();
    }

    private int visibility(int id) {
        return mine.findViewById(id).getVisibility();
    }

    @Test
    public void verifiedUserSeesNameAndMaskedIdCardAndEveryRowLeadsToItsScreen() {
        openMine("1");

        assertEquals("张三", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
        // The 18-character number keeps its first five and last five characters, with the eight
        // between replaced by asterisks: 31010 + ******** + 11234.
        assertEquals("31010********11234", ((TextView) mine.findViewById(R.id.tv_user_idcard)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.iv_not_verify));
        assertEquals(View.GONE, visibility(R.id.tv_not_verify));

        assertEquals(MyReservationActivity.class.getName(), started(R.id.ll_appointment));
        assertEquals(MessageActivity.class.getName(), started(R.id.ll_feed_back));
        assertEquals(SettingActivity.class.getName(), started(R.id.ll_setting));
        // The health record row starts an ACTION_VIEW intent rather than an app screen. The
        // intent's URL ends with the signed-in user's id.
        Intent record = click(R.id.ll_health_record);
        assertEquals(Intent.ACTION_VIEW, record.getAction());
        assertEquals("https://health-records.example/fusCN/HealthRecord?uid=" + AccountManager.getInstance().getUser().id,
                record.getDataString());

        // For a verified user, both verification rows start nothing and only show a dialog.
        assertNull(click(R.id.ll_verify_real_name));
        assertEquals("您已实名认证，不需要重复认证。", dialogText());
        assertNull(click(R.id.ll_verify_sign));
        assertEquals("您已做实名认证，不需要签约认证。", dialogText());
    }

    @Test
    public void pendingUserIsAskedToCertifyBeforeTheHealthRecordAndCannotSignVerifyAgain() {
        openMine("2");

        assertEquals(View.VISIBLE, visibility(R.id.iv_not_verify));
        assertEquals(View.VISIBLE, visibility(R.id.rl_user_info));
        assertNull(click(R.id.ll_verify_sign));
        assertEquals("您已签约认证，不需要重复认证。", dialogText());

        // A pending user is stopped at the health record by a dialog. Its right button leads to
        // CertificationActivity, as the not-verified icon does directly.
        assertNull(click(R.id.ll_health_record));
        assertEquals("您还未做实名认证，请完成实名认证方可调阅您的健康档案", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();
        assertEquals(CertificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CertificationActivity.class.getName(), started(R.id.iv_not_verify));
    }

    @Test
    public void unverifiedUserIsOfferedBothVerificationsAndTheHeaderFollowsAnUpdate() {
        openMine("0");

        assertEquals(View.GONE, visibility(R.id.rl_user_info));
        assertEquals(View.VISIBLE, visibility(R.id.tv_not_verify));
        assertEquals(CertificationActivity.class.getName(), started(R.id.ll_verify_real_name));
        assertEquals(BindIdCardActivity.class.getName(), started(R.id.ll_verify_sign));

        // The header changes after the update and an idle of the looper, without reopening the
        // tab.
        AccountManager.getInstance().updateVerification("李四", "310105198502023456", "2");
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.rl_user_info));
        assertEquals("李四", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
