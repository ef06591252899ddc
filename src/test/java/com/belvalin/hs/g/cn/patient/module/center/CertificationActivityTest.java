package com.belvalin.hs.g.cn.patient.module.center;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.server.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String MOBILE = "13812345678";
    /**
     * A well-formed ID ending in the check character X; the rejected one below differs only in its
     * last character.
     */
    private static final String ID_CARD = "11010519491231002X";

    private ActivityController<CertificationActivity> controller;
    private CertificationActivity screen;

    @Before
    public void openSignedIn() {
        User user = backend.signIn(MOBILE, "abc123");
        controller = Robolectric.buildActivity(CertificationActivity.class).setup();
        screen = controller.get();
    }

    /**
     * For rejected input the returned toast is the validation message; for accepted input callers
     * ignore it.
     */
    private String submit(String name, String idCard) {
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_idcard)).setText(idCard);
        screen.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theAlipayRoundTripMakesTheUserVerified() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntrance";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);

        submit("张三", ID_CARD);
        // The launched link carries the appId and a url parameter under the server's
        // verifyIdentity path; the server status stays "0" until the return step.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Uri uri = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("alipays", uri.getScheme());
        assertEquals("20000067", uri.getQueryParameter("appId"));
        assertTrue(uri.getQueryParameter("url"), uri.getQueryParameter("url").startsWith(backend.server.url() + "/fusCN/verifyIdentity/"));
        assertEquals("0", backend.server.user(MOBILE).verifyStatus);

        // The returnUrl nested in the url parameter must resolve to CertificationActivity itself;
        // delivering it through newIntent completes verification and finishes the screen.
        Uri certify = Uri.parse(uri.getQueryParameter("url"));
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(certify.getQueryParameter("returnUrl")));
        assertEquals(CertificationActivity.class.getName(),
                screen.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        controller.newIntent(back);
        await(screen::isFinishing);

        // Afterwards the server holds status "1" and the ID, and the local user is verified with
        // the submitted name.
        Account account = backend.server.user(MOBILE);
        assertEquals("1", account.verifyStatus);
        assertEquals(ID_CARD, account.personcard);
        assertTrue(AccountManager.getInstance().isVerified());
        assertEquals("张三", AccountManager.getInstance().getUser().name);
        assertEquals(CertificationSuccessActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nameAndIdChecksThenWithoutAlipayTheDownloadPageIsOffered() {
        // A name with an emoji surrogate pair is refused first, then an ID whose final character
        // breaks the format.
        assertEquals("姓名不能输入表情文字", submit("张三\uD83D\uDE00", ID_CARD));
        assertEquals("身份证格式不合法", submit("张三", "110105194912310021"));

        // Valid input with no registered handler shows an AlertDialog whose positive button opens
        // the download page, while the server status stays "0".
        submit("张三", ID_CARD);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否下载并安装支付宝完成认证?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://m.alipay.com"), shadowOf(screen).getNextStartedActivity().getData());
        assertEquals("0", backend.server.user(MOBILE).verifyStatus);
    }
}
