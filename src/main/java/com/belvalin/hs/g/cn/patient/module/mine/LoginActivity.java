/*
 * Logs a user in with a mobile number plus either a password or an SMS code, switching between the
 * two forms in place. The account field is prefilled from the launching intent or, failing that,
 * from the mobile saved in default preferences. Requesting a code validates the number and starts
 * a 60 second countdown only after the send call succeeds. A successful login opens the main
 * screen and closes this one; an account-change event reporting a login also closes it, and so
 * does Back.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 验证码登录的验证码类型
     */
    private static final int CODE_TYPE_LOGIN = 3;

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private LinearLayout passwordLayout;
    private LinearLayout verifyCodeLayout;
    private TextView getCodeView;
    private TextView loginModeView;
    private Button loginButton;

    /**
     * True while the verification-code form is shown; login reads it to choose which field to
     * validate and which AccountManager call to make, and only setLoginMode changes it.
     */
    private boolean codeLogin;
    /**
     * Kept so onDestroy can cancel a running countdown, which would otherwise keep ticking and
     * writing to getCodeView after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        titleBar.setTitle("登录");
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_pwd);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        loginModeView = (TextView) findViewById(R.id.tv_login_mode);
        loginButton = (Button) findViewById(R.id.btn_login);

        getCodeView.setOnClickListener(this);
        loginModeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent extra wins; the saved mobile is read only when no non-empty extra was passed,
        // and null and empty are treated alike, so the field stays blank when both are missing.
        String account = getIntent().getStringExtra("extra_account");
        if (TextUtils.isEmpty(account)) {
            account = PreferenceManager.getDefaultSharedPreferences(this).getString("user_mobile", null);
        }
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
        // Every fresh start opens in password mode.
        setLoginMode(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String account = intent.getStringExtra("extra_account");
        // A re-delivered intent replaces the account only when it carries a non-empty extra;
        // otherwise whatever the user typed is kept.
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
        }
    }

    private void setLoginMode(boolean codeLogin) {
        this.codeLogin = codeLogin;
        // Exactly one of the two layouts is visible, and the mode label names the other mode, the
        // one a tap switches to.
        passwordLayout.setVisibility(codeLogin ? View.GONE : View.VISIBLE);
        verifyCodeLayout.setVisibility(codeLogin ? View.VISIBLE : View.GONE);
        loginModeView.setText(codeLogin ? "密码登录" : "验证码登录");
    }

    private void requestVerifyCode() {
        String mobile = accountEdit.getText().toString().trim();
        // Checked before any network call, so an invalid number never triggers a send or a
        // countdown.
        if (!InputChecker.isMobileNumber(mobile)) {
            DialogUtils.showToast(this, "请输入有效的手机号码！");
            return;
        }

        AccountManager.getInstance().sendVerificationCode(mobile, CODE_TYPE_LOGIN, new ActivityCallback(this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The countdown starts only on success, so a failed send leaves the button enabled
                // for an immediate retry.
                startCountdown();
            }
        });
    }

    private void startCountdown() {
        getCodeView.setEnabled(false);
        // 60000 ms in 1000 ms ticks; integer division truncates, so 59400 ms remaining shows 59S.
        // The view stays disabled until onFinish enables it again.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long milliSecond) {
                getCodeView.setText("已发送 " + milliSecond / 1000 + "S");
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText("获取验证码");
            }
        }.start();
    }

    /**
     * Validates the account first, then only the fields of the current mode; any failed check
     * shows a single toast and returns, so at most one request is sent per tap.
     */
    private void login() {
        User user = new User();
        user.account = accountEdit.getText().toString().trim();
        if (!InputChecker.isMobileNumber(user.account)) {
            DialogUtils.showToast(this, "请输入有效的手机号码！");
            return;
        }

        ActivityCallback callback = new ActivityCallback(this) {
            @Override
            public void onFinish() {
                // Moves to the main screen only when the request succeeded; on failure the user
                // stays here with the input intact.
                super.onFinish();
                if (success) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            }
        };

        if (codeLogin) {
            user.verify_code = verifyCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(user.verify_code)) {
                DialogUtils.showToast(this, "验证码不能为空！");
            } else if (!InputChecker.isVerifyCode(user.verify_code)) {
                DialogUtils.showToast(this, "无效的验证码，请重新输入");
            } else {
                AccountManager.getInstance().fastLogin(user, callback);
            }
        } else {
            // Unlike the account and the code, the password is not trimmed, so it is sent as typed
            // and a password made only of spaces passes the empty check.
            user.pwd = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(user.pwd)) {
                DialogUtils.showToast(this, "请输入密码！");
            } else {
                AccountManager.getInstance().login(user, callback);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_get_code:
                requestVerifyCode();
                break;
            case R.id.tv_login_mode:
                setLoginMode(!codeLogin);
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    /**
     * 注册后自动登录时关闭登录页
     */
    @Override
    @Subscribe
    public void onEvent(AccountChangeEvent event) {
        super.onEvent(event);
        // Only login events close this screen; other account changes go no further than the base
        // handler.
        if (event.isLogin) {
            finish();
        }
    }

    /**
     * 未登录时返回即退出，不再回到需要登录的主界面
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
