/*
 * Uses the verify-code screen for password reset: it reports verify type 2, and once the code is
 * checked it opens SetPwdActivity with type 1, the mobile number and the code.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;

/**
 * 忘记密码：验证手机号后重设密码
 */
public class ForgetPwdActivity extends GetVerifyCodeActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("忘记密码");
    }

    @Override
    protected int getVerifyType() {
        return 2;
    }

    @Override
    protected void onVerifyCodeChecked(String mobile, String verifyCode) {
        startActivity(new Intent(this, SetPwdActivity.class)
                .putExtra("type", 1)
                .putExtra("mobile", mobile)
                .putExtra("verify_code", verifyCode));
    }
}
