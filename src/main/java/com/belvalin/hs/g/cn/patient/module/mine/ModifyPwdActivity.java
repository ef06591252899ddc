package com.belvalin.hs.g.cn.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.g.cn.patient.api.AccountManager;

/**
 * 修改密码：验证当前账号的手机号后设置新密码
 */
public class ModifyPwdActivity extends GetVerifyCodeActivity {

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("修改密码");
        // The number is fixed to the logged-in account and locked, so the code can only go to that
        // account's phone. This needs a logged-in user.
        mobileEdit.setText(AccountManager.getInstance().getUser().account);
        mobileEdit.setEnabled(false);
    }

    @Override
    protected int getVerifyType() {
        return 2;
    }

    @Override
    protected void onVerifyCodeChecked(String mobile, String verifyCode) {
        // The type extra matches getVerifyType.
        startActivity(new Intent(this, SetPwdActivity.class)
                .putExtra("type", 2)
                .putExtra("mobile", mobile)
                .putExtra("verify_code", verifyCode));
    }
}
