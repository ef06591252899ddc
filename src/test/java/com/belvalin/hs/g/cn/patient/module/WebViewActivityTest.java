/*
 * Builds WebViewActivity from intents whose shareUrl and flags choose the behaviour, setting the
 * AccountManager user directly rather than through a server. ShadowWebView is used to check the
 * token header, the HealthCloud JavaScript interface, title and bar colour, link routing, the
 * right button, reloads on sign-in, the error overlay and reload, the confirm dialog, and back
 * navigation. open stores the built activity in a field that webView and titleBar read, so it must
 * be called first.
 */
package com.belvalin.hs.g.cn.patient.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.module.mine.LoginActivity;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The nav_bar_color parameter is expected to colour the title bar: 1e90ff becomes 0xff1e90ff,
     * the same colour at full alpha.
     */
    private static final String NEWS = "https://www.health-portal.example/fusCN/news?id=7&nav_bar_color=1e90ff";

    private WebViewActivity activity;

    private static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("shareUrl", url);
    }

    /**
     * Stores a user with the given token straight into AccountManager; the tests expect an open
     * page to reload when this runs.
     */
    private static void signIn(String token) {
        User user = new User();
        user.id = "100001";
        user.account = "13800000005";
        user.token = token;
        user.registerId = "1";
        AccountManager.getInstance().setUser(user);
    }

    private ShadowWebView open(Intent intent) {
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Returns null when the activity built no webFragment, as the third test relies on for a
        // rejected address.
        return activity.webFragment == null ? null : shadowOf(webView());
    }

    private WebView webView() {
        return (WebView) activity.webFragment.getView().findViewById(R.id.webView);
    }

    private ViewGroup titleBar() {
        return (ViewGroup) activity.findViewById(R.id.titlebar);
    }

    private String title() {
        // The title is the title bar's second child; its third child is a group holding the
        // right-hand actions.
        return ((TextView) titleBar().getChildAt(1)).getText().toString();
    }

    @Test
    public void tokenPageLoadsWithSignedHeadersTitleActionsAndTheBridge() {
        signIn("token-1");
        ShadowWebView web = open(page(NEWS).putExtra("title", "健康资讯").putExtra("isToken", true)
                .putExtra("right_button_title", "更多").putExtra("right_button_url", "https://www.health-portal.example/fusCN/news"));
        WebView view = webView();

        assertEquals(NEWS, web.getLastLoadedUrl());
        // With isToken true, the first load carries the signed-in token in the access-token
        // header.
        assertEquals("token-1", web.getLastAdditionalHttpHeaders().get("access-token"));
        assertTrue(web.getJavascriptInterface("HealthCloud") instanceof JsBridge);
        assertEquals("健康资讯", title());
        assertEquals(0xff1e90ff, ((ColorDrawable) titleBar().getBackground()).getColor());

        // a link inside the page keeps the headers; the app's own scheme goes to the system
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.health-portal.example/fusCN/news?id=8"));
        assertEquals("https://www.health-portal.example/fusCN/news?id=8", web.getLastLoadedUrl());
        assertEquals("token-1", web.getLastAdditionalHttpHeaders().get("access-token"));
        // a link to another site goes there without them
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.weather.example/today"));
        assertEquals("https://www.weather.example/today", web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "jkcn://patient?doctorId=2001"));
        Intent scheme = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("jkcn://patient?doctorId=2001", scheme.getDataString());

        ((ViewGroup) titleBar().getChildAt(2)).getChildAt(0).performClick();
        assertEquals("https://www.health-portal.example/fusCN/news", shadowOf(activity).getNextStartedActivity().getStringExtra("shareUrl"));

        // signing in again reloads the page with the new token
        signIn("token-2");
        assertEquals("token-2", web.getLastAdditionalHttpHeaders().get("access-token"));
    }

    @Test
    public void signedOutPageTakesItsTitleReloadsAfterAnErrorAnswersConfirmAndGoesBackInHistory() {
        AccountManager.getInstance().clearUser();
        // need_check_login false lets the page open with no user, and with no title extra the
        // title comes from onReceivedTitle.
        ShadowWebView web = open(page("https://www.health-portal.example/fusCN/about").putExtra("need_check_login", false));
        WebView view = webView();

        web.getWebChromeClient().onReceivedTitle(view, "关于家庭医生");
        assertEquals("关于家庭医生", title());
        // signing in reloads a page that needs no token without the account's headers
        signIn("token-1");
        assertNull(web.getLastAdditionalHttpHeaders());

        // a failed load offers a reload and is not reported as loaded; the page's confirm() is answered through a dialog
        RequestCallback<String> load = new RequestCallback<>();
        activity.webFragment.setPageCallback(load);
        web.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertFalse(load.success);
        assertTrue(load.finished);
        View overlay = activity.findViewById(R.id.common_status_overlay);
        assertEquals("网络异常，点击重新加载", ((TextView) overlay.findViewById(R.id.common_status_message)).getText().toString());
        overlay.performClick();
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertTrue(load.success);
        assertNull(activity.findViewById(R.id.common_status_overlay));
        List<Boolean> answers = new ArrayList<>();
        // The JsResult lambda records the answer; the main looper is idled after the positive
        // click so the dialog's answer is delivered before it is read.
        web.getWebChromeClient().onJsConfirm(view, web.getLastLoadedUrl(), "确定预约吗？", new JsResult(r -> answers.add(r.getResult())));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定预约吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answers.get(0));

        // Back goes back in history while the page can go back and finishes the activity only once
        // it cannot.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNonWebAddressClosesThePageAndASignedOutUserIsSentToLogin() {
        signIn("token-1");
        // A file address finishes the activity at once; a signed-out user opening the web address
        // with default flags is sent to LoginActivity.
        open(page("file:///sdcard/news.html"));
        assertTrue(activity.isFinishing());

        AccountManager.getInstance().clearUser();
        open(page(NEWS));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
