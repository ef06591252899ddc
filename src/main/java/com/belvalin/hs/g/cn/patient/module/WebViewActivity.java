/*
 * Hosts a WebViewFragment that shows the URL from the "shareUrl" extra, with title-bar behaviour
 * driven by other extras and by the URL's query parameters. onCreate reads the title, gesture and
 * login flags before calling super.onCreate. initView then creates the fragment, which initData
 * needs: it checks the URL, may add signed request headers, starts the load, and wires the page,
 * title and right-button callbacks. An account change re-signs the headers and reloads, and
 * onNewIntent repeats initData. IntentBuilder is the shown way other screens start it.
 */
package com.belvalin.hs.g.cn.patient.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.SignedRequestParams;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.fdm.common.WebViewFragment;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.http.NameValue;
import com.belvalin.hs.g.fdm.common.util.UriUtils;
import com.belvalin.hs.g.fdm.common.util.Logger;
import com.belvalin.hs.g.fdm.common.view.titlebar.TextAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewActivity extends BaseActivity {
    protected WebViewFragment webFragment;

    private String title;
    private String id;

    private String forType;

    private boolean cacheAble;
    private boolean tokenRequired;

    private String shareUrl;
    private boolean showTitle;

    private String rightButtonTitle;
    private String rightButtonUrl;

    private boolean gestureCheckRequired;

    /**
     * Maps each query parameter name of shareUrl to its first value, built from the URI as parsed
     * before isnight is appended.
     */
    private Map<String, String> queryParams;

    private boolean needCheckLogin = true;
    /**
     * Set once the right title-bar action is added, so later runs of initData from onNewIntent
     * don't add a second one.
     */
    private boolean rightButtonAdded;

    private void refreshArticle() {
        if ("article".equals(forType) && queryParams == null) {
        }
    }

    /**
     * Signs the current shareUrl, which by now may end with isnight=true, and gives the signed
     * name/value pairs to the fragment as request headers. When two pairs share a name, the later
     * value wins in the map. Does nothing if shareUrl is empty.
     */
    private void applyShareParams() {
        if (!TextUtils.isEmpty(shareUrl)) {
            SignedRequestParams params = new SignedRequestParams();
            params.addQueryParams(shareUrl);

            ArrayList<NameValue> list = params.toHeaderList();
            Map<String, String> map = new HashMap<>();

            if (list != null) {
                for (NameValue v : list) {
                    map.put(v.getName(), v.getValue());
                }
            }

            webFragment.setHeaders(map);
        }
    }

    /**
     * Needs webFragment from initView. Each early exit finishes the activity: an empty URL, one
     * URLUtil.isNetworkUrl rejects because it is not http or https, or an opaque URI whose query
     * can't be read.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        shareUrl = getIntent().getStringExtra("shareUrl");
        title = getIntent().getStringExtra("title");
        tokenRequired = getIntent().getBooleanExtra("isToken", false);
        cacheAble = getIntent().getBooleanExtra("cache_able", true);

        rightButtonTitle = getIntent().getStringExtra("right_button_title");
        rightButtonUrl = getIntent().getStringExtra("right_button_url");

        if (TextUtils.isEmpty(shareUrl) || !URLUtil.isNetworkUrl(shareUrl)) {
            finish();
            return;
        }

        webFragment.setCacheEnabled(cacheAble);

        Uri uri = Uri.parse(shareUrl);
        if (uri.isOpaque()) {
            finish();
            return;
        }

        queryParams = new HashMap<>();

        // tell the page to use its night theme
        if (AppCompatDelegate.getDefaultNightMode()  == AppCompatDelegate.MODE_NIGHT_YES) {
            if (TextUtils.isEmpty(uri.getQuery()))
                shareUrl += "?isnight=true";
            else
                shareUrl += "&isnight=true";
        }

        Set<String> queryNames = UriUtils.getQueryParameterNames(uri);

        if (queryNames != null) {
            for (String name : queryNames) {
                queryParams.put(name, uri.getQueryParameter(name));
            }
        }

        Logger.log("bacy" + shareUrl);

        // Tokens are needed if the isToken extra is true or the URL has isToken=1; any other
        // value, such as "true", leaves them off.
        if (!tokenRequired) {
            tokenRequired = "1".equals(queryParams.get("isToken"));
        }

        if (!tokenRequired) {

        }

        // A value like "1a2b3c" gets a leading '#' to make "#1a2b3c" for both the title bar and
        // the progress bar. An empty or malformed value throws inside the try, and the catch
        // swallows it, leaving the default colours.
        if (queryParams.containsKey("nav_bar_color") && null != titleBar) {
            try {
                String color = queryParams.get("nav_bar_color");
                if (!color.startsWith("#"))
                    color = "#" + color;
                int colorInt = Color.parseColor(color);
                titleBar.setBackgroundColor(colorInt);
                webFragment.setProgressColor(colorInt);
            } catch (Exception ignored) {

            }
        }

        id = uri.getQueryParameter("id");
        forType = uri.getQueryParameter("for_type");

        // Headers are handed to the fragment before loadUrl is called.
        if (tokenRequired) {
            applyShareParams();
        }

        webFragment.loadUrl(shareUrl);
        webFragment.setPageCallback(new RequestCallback<String>() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onLoad() {
                super.onLoad();
                if (titleBar != null) {
                    refreshArticle();
                }

                // Each page load exposes a new JsBridge to page scripts under the name
                // HealthCloud.
                webFragment.addJavascriptInterface(new JsBridge(WebViewActivity.this), "HealthCloud");
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

        if (null != titleBar) {
            // An explicit title extra wins. Otherwise non-article pages take their title from the
            // page through the title callback, and article pages without one keep no title.
            if (TextUtils.isEmpty(title)) {
                if (!"article".equals(forType)) {
                    webFragment.setTitleCallback(new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            title = s;
                            titleBar.setTitle(s);
                        }

                        @Override
                        public boolean isSilent() {
                            return false;
                        }
                    });
                }
            } else {
                titleBar.setTitle(title);
            }

            if (!TextUtils.isEmpty(rightButtonTitle) && !rightButtonAdded) {
                rightButtonAdded = true;
                titleBar.addAction(new TextAction(rightButtonTitle) {
                    @Override
                    public void performAction(View view) {
                        // Starts this screen again with only the shareUrl extra set, so every
                        // other extra takes its default.
                        if (!TextUtils.isEmpty(rightButtonUrl)) {
                            new IntentBuilder(WebViewActivity.this)
                                    .putShareUrl(rightButtonUrl)
                                    .start();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return needCheckLogin;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setLeftImageResource(R.mipmap.ic_top_close);
        titleBar.setLeftText("关闭");
    }

    @Override
    protected void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        webFragment = new WebViewFragment();
        transaction.add(R.id.content, webFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and leaves the screen only when goBack returns
        // false.
        if (!webFragment.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so these fields already hold the intent values if the base
        // class asks hasTitleBar or isLoginRequired while it is created.
        showTitle = getIntent().getBooleanExtra("is_show_title", true);
        gestureCheckRequired = getIntent().getBooleanExtra("need_gesture_check", false);
        needCheckLogin = getIntent().getBooleanExtra("need_check_login", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        super.onEvent(event);
        // The signed headers are rebuilt before the reload, so the reload goes out with freshly
        // signed headers.
        if (tokenRequired) {
            applyShareParams();
        }
        webFragment.reload();
        refreshArticle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(null);
    }

    public static class IntentBuilder {
        private Context context;
        private Intent intent;


        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent();
        }

        public WebViewActivity.IntentBuilder putShareUrl(String shareUrl) {
            intent.putExtra("shareUrl", shareUrl);
            return this;
        }

        /**
         * A BaseActivity context starts the screen through startActivityDirect with true; any
         * other context uses plain startActivity.
         */
        public void start() {
            intent.setClass(context, WebViewActivity.class);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).startActivityDirect(intent, true);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return showTitle;
    }

}
