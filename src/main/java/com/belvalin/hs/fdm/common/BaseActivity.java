/*
 * Base activity that locks the screen to portrait, optionally asks for permissions, and then runs
 * init, which calls the subclass hooks in this order: preInit, an optional loading view, URI
 * parsing, readIntent, immersive setup, layout building, initView and initData. When a title bar
 * or immersive mode is in use, it builds a root RelativeLayout with a bar on top and a FrameLayout
 * below, and the setContentView overrides put subclass views into that FrameLayout. Started
 * activities get CLEAR_TOP and SINGLE_TOP flags.
 */
package com.belvalin.hs.fdm.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvalin.hs.app.fdm.common.R.color;
import com.belvalin.hs.app.fdm.common.R.drawable;
import com.belvalin.hs.app.fdm.common.R.id;
import com.belvalin.hs.g.fdm.common.util.DeviceUtils;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.app.fdm.common.util.KeyboardUtils;
import com.belvalin.hs.app.fdm.common.util.Permission;
import com.belvalin.hs.app.fdm.common.util.PermissionManager;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;
import com.belvalin.hs.app.fdm.common.view.loading.LoadingView;
import com.belvalin.hs.g.fdm.common.view.TitleBar;

import java.util.Set;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    private RelativeLayout rootLayout;
    private FrameLayout contentContainer;
    private LoadingView loadingView;
    protected View statusBarView;

    public boolean resumed;
    /**
     * Kept from onCreate so initData gets the saved state even when init runs after onCreate has
     * returned.
     */
    protected Bundle savedState;
    protected TitleBar titleBar;

    protected PermissionManager permissionManager;

    /**
     * Does nothing unless useRootLayout is true. initTitleBar must run before initTitle, which
     * configures the titleBar it creates. The title bar and the status bar spacer both carry
     * id.titlebar, so the BELOW rule puts the content under whichever one was added.
     */
    private void setupContentLayout() {
        if (useRootLayout()) {
            rootLayout = new RelativeLayout(this);
            if (hasTitleBar()) {
                initTitleBar();
                initTitle();
                rootLayout.addView(titleBar);
            } else if (hasStatusBar() && DeviceUtils.supportsImmersive()) { // 需要显示状态栏并且支持
                addStatusBarView();
                rootLayout.addView(statusBarView);
            }
            contentContainer = new FrameLayout(this);
            contentContainer.setId(id.content);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                    .MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, id.titlebar);

            rootLayout.addView(contentContainer, lp);
            // The two-argument overload is not overridden here, so rootLayout goes to the window
            // itself rather than into contentContainer.
            setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (ScreenUtils.isImmersive(this)) {
                int softInputMode = getWindow().getAttributes().softInputMode;
                // adjustResize is applied only when the window is immersive and its soft input
                // mode has the ADJUST_RESIZE bit set.
                if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0) {
                    KeyboardUtils.adjustResize(this);
                }
            }
        }
    }

    /**
     * True with the defaults, since hasTitleBar returns true; without a title bar it needs both
     * needsImmersive and device support. setContentView and getContentView use the same test, so
     * they match what setupContentLayout built.
     */
    private boolean useRootLayout() {
        return hasTitleBar() || (needsImmersive() && DeviceUtils.supportsImmersive());
    }


    /**
     * 为true时直接打开，不添加启动标志
     * @param intent
     */
    public void startActivityDirect(Intent intent,boolean direct) {
        // super.startActivity skips this class's override, so a direct launch gets no CLEAR_TOP or
        // SINGLE_TOP flags.
        if (direct) {
            super.startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * 初始化数据，回调时机在initView之后。
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with Calligraphy lets the default font set in BaseApplication apply
        // to views this activity inflates.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * 设置是否有状态栏。
     *
     * @return
     */
    protected boolean hasStatusBar() {
        return true;
    }

    /**
     * Activity是否需要初始化
     */
    protected boolean shouldInit() {
        return true;
    }

    /**
     * 初始化标题栏。已实现默认标题栏，如需修改子类可重写此方法。
     */
    protected void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setId(id.titlebar);
        titleBar.setBackgroundResource(color.colorPrimary);
        titleBar.setTitleColor(getResources().getColor(color.colorTitleBar));
        titleBar.setActionTextColor(getResources().getColor(color.colorTitleBar));
        titleBar.setLeftImageResource(drawable.ic_back);
        titleBar.setLeftText("返回");
        titleBar.setImmersive(ScreenUtils.isImmersive(this));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置标题栏内容（标题、按钮），回调时机在标题栏初始化之后。
     */
    protected void initTitle() {
    }

    /**
     * 读取Intent中的参数，回调时机在初始化视图之前。
     */
    protected void readIntent() {
    }

    /**
     * 做一些应该在初始化视图、数据之前做的事，如生成必要的实例、一些准备工作。
     */
    protected abstract void preInit();

    /**
     * 初始化视图及相关事件的监听。
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Permission[] requiredPermissions = getPermissions();
        // With no permissions, init runs at once; otherwise it runs here only if
        // PermissionManager.request returns null, and permission results are routed through
        // onRequestPermissionsResult.
        if (requiredPermissions == null || requiredPermissions.length == 0) {
            init();
        } else {
            permissionManager = PermissionManager.request(this, requiredPermissions);
            if (permissionManager == null) {
                init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismiss(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because handleUriParams reads getIntent and would otherwise
        // parse the old intent; readIntent is not run again.
        setIntent(intent);
        handleUriParams();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides a loading view that init showed during onCreate.
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionManager == null || !permissionManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 获取需要的权限
     *
     * @return
     */
    protected Permission[] getPermissions() {
        return null;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // With the root layout in use, contentContainer exists only after setupContentLayout, so
        // call this from initView or later; each call replaces the previous content.
        if (useRootLayout()) {
            contentContainer.removeAllViews();
            contentContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // An activity already in the task is brought to the top, the ones above it are cleared,
        // and it gets the intent through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        super.startActivity(intent);
    }

    public void init() {
        BaseApplication.getInstance().init();
        // URI parameters become extras before readIntent so it reads them like any extra.
        // Immersive mode is applied before setupContentLayout, which checks
        // ScreenUtils.isImmersive, and the layout is built before initView so setContentView has a
        // container. If shouldInit is false the activity finishes instead.
        if (shouldInit()) {
            preInit();
            if (needsLoadingView()) {
                loadingView = new LoadingView(this);
                loadingView.show();
            }
            handleUriParams();
            readIntent();
            if (needsImmersive()) {
                ScreenUtils.applyImmersive(this, isStatusBarDark());
            }
            setupContentLayout();
            initView();
            initData(savedState);
        } else {
            finish();
        }
    }

    /**
     * Acts only on ACTION_VIEW intents with data. For example ?debug=true&id=7 adds a boolean
     * extra debug=true and a String extra id="7"; only exact lowercase true or false become
     * booleans, so debug=True stays a String.
     */
    protected void handleUriParams() {
        Uri uri = getIntent().getData();
        if (uri != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Set<String> parameterNames = uri.getQueryParameterNames();
            if (parameterNames != null) {
                for (String parameterName : parameterNames) {
                    String value = uri.getQueryParameter(parameterName);
                    if (("true".equals(value)) || ("false".equals(value))) {
                        getIntent().putExtra(parameterName, Boolean.parseBoolean(value));
                    } else {
                        getIntent().putExtra(parameterName, value);
                    }
                }
            }
        }
    }

    /**
     * 获取内容区域视图
     *
     * @return
     */
    public View getContentView() {
        return useRootLayout() ? contentContainer : getWindow().getDecorView();
    }

    /**
     * 是否需要显示LoadingView。
     */
    protected boolean needsLoadingView() {
        return false;
    }

    /**
     * 是否需要隐藏状态栏。true:需要隐藏;false:不需要隐藏
     */
    protected boolean needsImmersive() {
        return true;
    }

    /**
     * 状态栏是否为深色状态栏
     *
     * @return
     */
    protected boolean isStatusBarDark() {
        return false;
    }

    protected void addStatusBarView() {
        statusBarView = new View(this);
        // The spacer is one status bar tall and uses id.titlebar so content is laid out below it.
        int statusHeight = ScreenUtils.getStatusBarHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusHeight);
        statusBarView.setLayoutParams(lp);
        statusBarView.setId(id.titlebar);
        statusBarView.setBackgroundColor(getResources().getColor(color.colorPrimary));
    }
}
