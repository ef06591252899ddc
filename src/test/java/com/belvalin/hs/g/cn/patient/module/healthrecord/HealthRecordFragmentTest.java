/*
 * Opens the main screen on its health record tab for users with and without verification, and
 * checks what the tab's web view loads. The helper signs in, sets the verification status, selects
 * the tab and finds the record fragment's web view. A verified user gets the record page with
 * their id at once. An unverified user's page stays blank until verification is stored and the
 * verify-success event is posted on the default event bus.
 */
package com.belvalin.hs.g.cn.patient.module.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.VerifySuccessEvent;
import com.belvalin.hs.server.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /** Signs a user in, opens the main screen on the health record tab and returns the tab's page. */
    private WebView openRecord(String mobile, String verifyStatus) {
        User user = backend.signIn(mobile, "abc123");
        user.verifyStatus = verifyStatus;
        // The changed status is stored again in the account manager before the screen is built, so
        // the screen reads it.
        AccountManager.getInstance().setUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigator.selectTab(1);
        // Selecting the tab adds its fragment through posted work, so the looper is idled before
        // the fragments are searched.
        shadowOf(main.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HealthRecordFragment) {
                return (WebView) f.getView().findViewById(R.id.webView);
            }
        }
        // Null when no health record fragment is attached after the tab switch.
        return null;
    }

    @Test
    public void verifiedUserGetsTheRecordPageAndAnUnverifiedOneOnlyAfterVerifying() {
        WebView verified = openRecord("13800000003", "1");
        assertEquals("https://www.health-portal.example/fusCN/HealthRecord?uid=" + AccountManager.getInstance().getUser().id,
                shadowOf(verified).getLastLoadedUrl());

        WebView page = openRecord("13800000004", "0");
        // An unverified user's page loads nothing at all.
        assertNull(shadowOf(page).getLastLoadedUrl());

        AccountManager.getInstance().updateVerification("张三", "310105199001011234", "1");
        // Storing the verification alone is not what is checked; the page loads after the event is
        // posted.
        EventBus.getDefault().post(new VerifySuccessEvent());
        assertEquals("https://www.records.example/fusCN/HealthRecord?uid=" + AccountManager.getInstance().getUser().id,
                shadowOf(page).getLastLoadedUrl());
    }
}
