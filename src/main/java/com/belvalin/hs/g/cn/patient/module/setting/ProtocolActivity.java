/*
 * Shows the user agreement from a bundled HTML asset in a WebView, set up the same way as the
 * knowledge page, and overrides isLoginRequired to return false.
 */
package com.belvalin.hs.g.cn.patient.module.setting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;

public class ProtocolActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_protocol);
        titleBar.setTitle("用户协议");
        webView = (WebView) findViewById(R.id.protocol);
        // Returning true after loadUrl keeps tapped links inside this WebView rather than passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl("file:///android_asset/xieyi.html");
    }

    /**
     * Among these settings screens only this one overrides the base class's login check; the
     * others keep its default.
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
