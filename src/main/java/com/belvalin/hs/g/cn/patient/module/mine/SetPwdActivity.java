/*
 * Final step of registration or password recovery: the mobile number and verification code arrive
 * as intent extras, the user enters a new password twice, and the integer extra type selects the
 * server call and what follows. Type 0 registers, then logs in with the same User and opens
 * MainActivity, or LoginActivity if login fails. Any other type resets the password. After a
 * successful reset, type 1 opens LoginActivity with the account passed along, and type 2 logs out
 * and closes. An AccountChangeEvent reporting a logout while type is 2 also opens LoginActivity.
 * initData reads submitButton and protocolLayout, so it depends on initView having bound them.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.g.cn.patient.module.setting.ProtocolActivity;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;

import org.greenrobot.eventbus.Subscribe;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private LinearLayout protocolLayout;

    private String mobile;
    private String verifyCode;
    /**
     * The value is 0 for registration, 1 for a forgotten password and anything else for setting a
     * password. A value other than 0, 1 or 2 still resets the password but does nothing after
     * success.
     */
    private int type;

    @Override
    @Subscribe
    public void onEvent(AccountChangeEvent event) {
        // The base handler runs first. Login events stop here, and only a logout in the type 2
        // flow redirects.
        super.onEvent(event);
        if (event.isLogin) {
            return;
        }
        if (type == 2) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void logoutAndClose() {
        // This runs after a type 2 reset. It shows a loading dialog while the logout runs, then
        // dismisses it and finishes in onFinish whatever the result. isAutoHandleEnabled is
        // overridden to return false.
        AccountManager.getInstance().logout(new RequestCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtils.showLoading(SetPwdActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.dismissLoading(SetPwdActivity.this);
                finish();
            }

            @Override
            public boolean isAutoHandleEnabled() {
                return false;
            }
        });
    }

    private void loginAfterSetPwd(User user) {
        AccountManager.getInstance().login(user, new ActivityCallback(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Either outcome closes this screen: success goes to MainActivity and failure goes
                // to LoginActivity.
                if (success) {
                    startActivity(new Intent(SetPwdActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SetPwdActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }

    private void submitPassword() {
        // Passwords are compared untrimmed. Checks run in order, and the first failure shows a
        // toast and returns. The mobile and code from the intent are checked first, then the typed
        // password's presence and its InputChecker format, then its equality with the
        // confirmation.
        final String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (!InputChecker.isMobileNumber(mobile)) {
            DialogUtils.showToast(this, "请输入正确的手机号！");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            DialogUtils.showToast(this, "请输入验证码！");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            DialogUtils.showToast(this, "请输入密码！");
            return;
        }

        if (!InputChecker.isValidPassword(password)) {
            DialogUtils.showToast(this, "密码为长度为6-18位，数字、英文及字符组成，请重新输入！");
            return;
        }

        if (!password.equals(confirmPassword)) {
            DialogUtils.showToast(this, "两次输入的密码不一致！");
            return;
        }

        // This one User carries the account, code and new password to register or resetPassword,
        // and after registration the same object is reused for login.
        User user = new User();
        user.account = mobile;
        user.verify_code = verifyCode;
        user.pwd = password;

        if (type == 0) {
            AccountManager.getInstance().register(user, new ActivityCallback(this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!success)
                        return;
                    loginAfterSetPwd(user);
                }
            });
        } else {
            AccountManager.getInstance().resetPassword(user, new ActivityCallback(this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!success)
                        return;

                    // The mobile number reaches LoginActivity under the extra_account key.
                    if (1 == type) {
                        startActivity(new Intent(SetPwdActivity.this, LoginActivity.class)
                                .putExtra("extra_account", mobile));
                        finish();
                    } else if (2 == type) {
                        logoutAndClose();
                    }
                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing type extra leaves type at 0, so the registration form opens. A missing
        // verify_code fails the empty check in submitPassword.
        type = getIntent().getIntExtra("type", 0);
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("verify_code");

        if (type == 0) {
            titleBar.setTitle("注册密码");
            submitButton.setText("注册");
        } else if (type == 1) {
            titleBar.setTitle("忘记密码");
            submitButton.setText("提交");
        } else {
            titleBar.setTitle("设置密码");
            submitButton.setText("提交");
        }

        // The protocol link appears only for registration.
        protocolLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_pwd);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_pwd_confirm);
        submitButton = (Button) findViewById(R.id.btn_submit);
        protocolLayout = (LinearLayout) findViewById(R.id.ll_register_protocol);

        ((CheckBox) findViewById(R.id.cb_pwd_isvisiable)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.cb_pwd_confirm_isvisiable)).setOnCheckedChangeListener(this);
        findViewById(R.id.tv_register_protocol).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.cb_pwd_isvisiable:
                // Checking the box hides the text with PasswordTransformationMethod, and
                // unchecking it shows the text plainly. The cursor then moves to the trimmed
                // length, which is the end unless there are surrounding spaces; for "abc  " it
                // lands right after c.
                if (checked) {
                    passwordEdit.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(null);
                }

                passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                break;
            // The confirmation field gets the same toggle and the same cursor placement.
            case R.id.cb_pwd_confirm_isvisiable:
                if (checked) {
                    confirmPasswordEdit.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                } else {
                    confirmPasswordEdit.setTransformationMethod(null);
                }

                confirmPasswordEdit.setSelection(confirmPasswordEdit.
                        getText().toString().trim().length());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submitPassword();
                break;
            case R.id.tv_register_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }
}
