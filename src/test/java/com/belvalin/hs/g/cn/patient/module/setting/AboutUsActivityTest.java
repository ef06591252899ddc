/*
 * Opens About us from the settings screen, with a signed-in user set first, and follows two of its
 * rows. page clicks a row and checks the screen it starts. It builds that screen and reads the URL
 * its web view last loaded. It then opens the matching asset and checks that the asset holds
 * markup.
 */
package com.belvalin.hs.g.cn.patient.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /** Opens the page a row of About us leads to: the URL its web view loaded, checked to be a non-empty asset. */
    private static String page(AboutUsActivity about, int row, Class<? extends Activity> screen, int webViewId) throws Exception {
        about.findViewById(row).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        // This is the last URL the web view was asked to load, as recorded by Robolectric's
        // shadow.
        String url = shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter reads the whole stream as one token. An empty asset makes next
            // throw NoSuchElementException, and the "<" check needs markup inside.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<"));
        }
        return url;
    }

    @Test
    public void aboutUsLeadsToTheUserAgreementAndTheIntellectualPropertyPages() throws Exception {
        User user = new User();
        user.account = "13812345678";
        user.registerId = "1";
        AccountManager.getInstance().setUser(user);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // R.id.protocol serves both as the row in About us and as the web view id in
        // ProtocolActivity's layout.
        assertEquals("file:///android_asset/xieyi.html", page(about, R.id.protocol, ProtocolActivity.class, R.id.protocol));
        assertEquals("file:///android_asset/zhishi.html", page(about, R.id.knowledge, KnowledgeActivity.class, R.id.zhishi));
    }
}
