/*
 * Collects a real name and an ID card number, checks them locally in a fixed order, and submits
 * them for signing verification. Each failed check shows one toast and stops, so only the first
 * problem is reported and nothing is sent. When the request finishes with success, the account's
 * stored verification details are updated with the submitted values and the screen closes;
 * otherwise the screen stays open for correction.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;
import com.belvalin.hs.cn.patient.util.IdCardValidator;

/**
 * 签约认证：提交姓名和身份证号
 */
public class BindIdCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput, idCardInput;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_certifice);
        titleBar.setTitle("签约认证");
        nameInput = (EditText) findViewById(R.id.et_name);
        idCardInput = (EditText) findViewById(R.id.et_idcard);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed before checking, so input made only of spaces counts as empty
        // and the submitted values carry no surrounding whitespace.
        final String realName = nameInput.getText().toString().trim();
        final String idCard = idCardInput.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            DialogUtils.showToast(this, "请输入姓名");
        } else if (InputChecker.containsEmoji(realName)) {
            DialogUtils.showToast(this, "姓名不能输入表情文字");
        } else if (TextUtils.isEmpty(idCard)) {
            DialogUtils.showToast(this, "请输入身份证号码");
        } else if (!IdCardValidator.isValid(idCard)) {
            DialogUtils.showToast(this, "身份证格式不合法");
        } else {
            AccountManager.getInstance().verifySign(realName, idCard, new ActivityCallback(this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (success) {
                        // realName and idCard are final locals captured when the tap happened, so
                        // the stored values are exactly the ones sent even if the fields are
                        // edited while the request runs.
                        AccountManager.getInstance().updateVerification(realName, idCard, "2");
                        DialogUtils.showToast(BindIdCardActivity.this, "签约认证已提交");
                        finish();
                    }
                }
            });
        }
    }
}
