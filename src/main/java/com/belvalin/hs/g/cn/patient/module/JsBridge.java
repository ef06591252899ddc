/*
 * Exposed to page scripts as HealthCloud by WebViewActivity; it holds the given context and a
 * main-looper Handler, and only its annotated methods are reachable from JavaScript.
 */
package com.belvalin.hs.g.cn.patient.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class JsBridge {
    private Handler handler;
    private Context context;

    public JsBridge(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void share(String url) {

    }

    @JavascriptInterface
    public void verificationResult(boolean success) {
    }
}
