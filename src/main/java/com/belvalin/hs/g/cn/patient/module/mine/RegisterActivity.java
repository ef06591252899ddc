/*
 * Uses the verify-code screen for sign-up with verify type 1, then opens SetPwdActivity with type
 * 0, the mobile number and the code.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * 注册：验证手机号后设置密码
 */
public class RegisterActivity extends GetVerifyCodeActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("注册");
    }

    @Override
    protected int getVerifyType() {
        return 1;
    }

    @Override
    protected void onVerifyCodeChecked(String mobile, String verifyCode) {
        startActivity(new Intent(this, SetPwdActivity.class)
                .putExtra("type", 0)
                .putExtra("mobile", mobile)
                .putExtra("verify_code", verifyCode));
    }

    /**
     * 注册并登录成功后关闭
     */
    @Override
    @Subscribe
    public void onEvent(AccountChangeEvent event) {
        // The parent handler runs first. This screen then closes only on a login event and stays
        // open when isLogin is false.
        super.onEvent(event);
        if (event.isLogin) {
            finish();
        }
    }
}
