/*
 * Abstract base screen for phone verification: a subclass supplies the verification type sent to
 * AccountManager and receives the mobile number and code once the server accepts them. Tapping the
 * get-code view validates the number and calls sendVerificationCode, and a 60-second countdown
 * disables that view only after the send succeeds. Tapping next validates both fields and calls
 * verifyVerificationCode, and a successful finish hands off to onVerifyCodeChecked. The countdown
 * timer is the only state kept between these steps, and onDestroy cancels it.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;

public abstract class GetVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    protected EditText mobileEdit;
    protected EditText verifyCodeEdit;
    protected Button nextButton;

    private TextView getCodeView;
    /**
     * Holds the most recently started countdown so onDestroy can cancel it before its ticks update
     * the view of a destroyed screen.
     */
    private CountDownTimer countDownTimer;

    /**
     * Disabling the view blocks further taps until onFinish re-enables it. The timer runs for
     * 60,000 ms, ticking every 1,000 ms, and shows whole seconds left: with 42,700 ms remaining,
     * integer division displays 42.
     */
    private void startCountdown() {
        getCodeView.setEnabled(false);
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
     * Checks run in order, and the first failure shows a toast and returns: an empty or malformed
     * mobile, an empty code, then a code that InputChecker rejects. The trimmed values are the
     * ones sent to the server and passed to the subclass.
     */
    private void submitVerifyCode() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            DialogUtils.showToast(this, "请输入有效的手机号码！");
            return;
        }

        if (!InputChecker.isMobileNumber(mobileEdit.getText().toString().trim())) {
            DialogUtils.showToast(this, "请输入有效的手机号码！");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            DialogUtils.showToast(this, "验证码不能为空！");
            return;
        }

        if (!InputChecker.isVerifyCode(verifyCodeEdit.getText().toString().trim())) {
            DialogUtils.showToast(this, "无效的验证码，请重新输入");
            return;
        }

        AccountManager.getInstance().verifyVerificationCode(mobile, getVerifyType(), verifyCode,
                new ActivityCallback(this) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // A failed verification ends here without calling the subclass.
                        if (!success)
                            return;
                        onVerifyCodeChecked(mobile, verifyCode);
                    }
                });
    }

    private void requestVerifyCode() {
        // The number is checked and sent as typed, without the trim that submitVerifyCode applies.
        String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            DialogUtils.showToast(this, "请输入有效的手机号码！");
            return;
        }

        if (!InputChecker.isMobileNumber(mobile)) {
            DialogUtils.showToast(this, "请输入有效的手机号码！");
            return;
        }

        AccountManager.getInstance().sendVerificationCode(mobile, getVerifyType(),
                new ActivityCallback(this) {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        // The countdown starts only after the send succeeds, so a failed request
                        // leaves the view tappable for another try.
                        startCountdown();
                    }
                });
    }

    @Override
    protected boolean isLoginRequired() {
        // This screen can be opened without a logged-in account.
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_get_verify_code);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        nextButton = (Button) findViewById(R.id.btn_next);

        getCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                requestVerifyCode();
                break;
            case R.id.btn_next:
                submitVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The same value is passed to both sendVerificationCode and verifyVerificationCode, so a code
     * is sent and checked under one type.
     */
    protected abstract int getVerifyType();

    protected abstract void onVerifyCodeChecked(String mobile, String verifyCode);
}
