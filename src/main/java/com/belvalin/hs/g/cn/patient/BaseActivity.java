/*
 * Adds login gating, account and token event handling, keyboard dismissal and a common back arrow
 * to the app's screens. Before a screen initialises, shouldInit sends users without a registered
 * account to the login screen whenever isLoginRequired is true, and subclasses can override that
 * to open a screen without an account. Registration with EventBus from onCreate to onDestroy lets
 * each live screen react to logout and token loss. A back press on the bottom screen of a task
 * first starts MainActivity, so the user lands on the main tabs instead of leaving the app.
 */
package com.belvalin.hs.g.cn.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.g.cn.patient.module.mine.LoginActivity;
import com.belvalin.hs.g.fdm.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.g.fdm.common.entity.event.TokenExpiredEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends com.belvalin.hs.fdm.common.BaseActivity {

    /**
     * Returns true only when it started MainActivity, which happens when this screen is the root
     * of its task and is not MainActivity itself.
     */
    public boolean startMainIfTaskRoot() {
        boolean handled = false;
        if (isTaskRoot() && !(this instanceof MainActivity)) {
            startActivity(new Intent(this, MainActivity.class));
            handled = true;
        }
        return handled;
    }

    @Override
    protected boolean shouldInit() {
        // Returning false tells the base class to skip initialisation; CLEAR_TOP reuses a login
        // screen already in the stack and removes the screens above it.
        if (isLoginRequired()) {
            if (!AccountManager.getInstance().isRegistered()) {
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return false;
            }
        }
        return true;
    }

    /**
     * Subclasses return false for screens usable without an account; the same flag decides whether
     * a logout event closes the screen.
     */
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before super finishes this screen, so the task still has a
        // screen once this one is gone.
        startMainIfTaskRoot();
        super.onBackPressed();
    }

    @Subscribe
    public void onEvent(AccountChangeEvent event) {
        // Only a logout closes the screen, and only on screens that need login; other screens stay
        // open.
        if (!event.isLogin && isLoginRequired()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Subscribe
    public void onEvent(TokenEmptyEvent event) {
        if (event.data instanceof JSONObject) {
            User user = JSON.parseObject(event.data.toString(), User.class);
        }
        // Both token events end the same way: the stored user is cleared whatever the event
        // carries.
        AccountManager.getInstance().clearUser();
    }

    //账户过去事件
    @Subscribe
    public void onEvent(TokenExpiredEvent event) {
        if (event.data instanceof JSONObject) {
            User user = JSON.parseObject(event.data.toString(), User.class);
        }
        AccountManager.getInstance().clearUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limit the onEvent handlers to the
        // activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the activity receives while a view has focus only hides the soft keyboard, and
        // the result of that hide is returned as the handled flag; without focus the default
        // handling runs.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    0
            );
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // Every screen gets the back icon on the title bar's left side unless a subclass changes
        // it.
        titleBar.setLeftImageResource(R.mipmap.ic_back);
    }

    @Override
    protected void preInit() {
    }
}
