/*
 * Takes a real name and ID card number, checks them locally, and asks AccountManager for a
 * verification URL. That URL opens in Alipay, or, if Alipay is missing, the screen offers to open
 * its download site. The submitted values stay in fields so a later onNewIntent can call
 * verifyIdentity with them. Success records status "1" locally, posts VerifySuccessEvent, closes
 * this screen and opens CertificationSuccessActivity; failure shows a retry-or-cancel dialog. When
 * the account has a pending verification, its stored name and ID prefill the form, and input that
 * differs must be confirmed before it is sent.
 */
package com.belvalin.hs.g.cn.patient.module.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.VerifySuccessEvent;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.cn.patient.util.IdCardValidator;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.List;

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private EditText idCardInput, nameInput;
    /**
     * Set only on submit, after trimming; onNewIntent skips verification while either is still
     * null or empty.
     */
    private String realName, idCard;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_certifice);
        nameInput = (EditText) findViewById(R.id.et_name);
        idCardInput = (EditText) findViewById(R.id.et_idcard);
        titleBar.setTitle("实名认证");
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fillUserInfo();
    }

    private void fillUserInfo() {
        User user = AccountManager.getInstance().getUser();

        // Prefill happens only for a pending verification; otherwise the inputs are left
        // untouched.
        if (user != null && AccountManager.getInstance().isVerifyPending()) {
            idCardInput.setText(user.personcard);
            nameInput.setText(user.name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure, each with its own toast:
                // empty name, name with emoji, empty ID number, then an ID number IdCardValidator
                // rejects. So a valid name with an empty ID field stops at the third check.
                idCard = idCardInput.getText().toString().trim();
                realName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    DialogUtils.showToast(this, "请输入姓名");
                } else if (InputChecker.containsEmoji(realName)) {
                    DialogUtils.showToast(this, "姓名不能输入表情文字");
                } else if (TextUtils.isEmpty(idCard)) {
                    DialogUtils.showToast(this, "请输入身份证号码");
                } else if (!IdCardValidator.isValid(idCard)) {
                    DialogUtils.showToast(this, "身份证格式不合法");
                } else if (AccountManager.getInstance().getUser() != null && AccountManager.getInstance().isVerifyPending()){
                    // With a pending verification, input that differs from the stored ID or name
                    // needs confirmation, since the dialog warns that going on overwrites the
                    // signing information; the cancel button sends nothing. Input matching both is
                    // sent at once.
                    if (!idCard.equals(AccountManager.getInstance().getUser().personcard) || !realName.equals(AccountManager.getInstance().getUser().name)) {
                        DialogHelper.showColoredConfirmDialog(this, "您的实名申请和签约信息不符，继续操作会覆盖签约信息哦。", Color.parseColor("#333333"),
                            "取消", Color.parseColor("#34CCCC"), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            },
                            "确认", Color.parseColor("#34CCCC"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same request as in the other branches: a non-empty URL from
                                    // the server goes to openAlipayAuth, and an empty one is
                                    // dropped.
                                    AccountManager.getInstance().verifyIdentityUrl(realName, idCard, new ActivityCallback<String>(CertificationActivity.this) {
                                        @Override
                                        public void onSuccess(final String url) {
                                            super.onSuccess(url);
                                            if (!TextUtils.isEmpty(url)) {
                                                openAlipayAuth(url);
                                            }
                                        }

                                        // Both overrides return the inverse of the inherited
                                        // finished flag, so once the activity has finished the
                                        // callback reports itself inactive and not silent.
                                        @Override
                                        public boolean isActive() {
                                            return !finished;
                                        }

                                        @Override
                                        public boolean isSilent() {
                                            return !finished;
                                        }
                                    });
                                }
                            });
                    } else {
                        AccountManager.getInstance().verifyIdentityUrl(realName, idCard, new ActivityCallback<String>(CertificationActivity.this){
                            @Override
                            public void onSuccess(final String url) {
                                super.onSuccess(url);
                                if (!TextUtils.isEmpty(url)) {
                                    openAlipayAuth(url);
                                }
                            }

                            @Override
                            public boolean isActive() {
                                return !finished;
                            }

                            @Override
                            public boolean isSilent() {
                                return !finished;
                            }
                        });
                    }
                } else {
                    // No user or no pending verification: the input is sent with no comparison.
                    AccountManager.getInstance().verifyIdentityUrl(realName, idCard, new ActivityCallback<String>(CertificationActivity.this){
                        @Override
                        public void onSuccess(final String url) {
                            super.onSuccess(url);
                            if (!TextUtils.isEmpty(url)) {
                                openAlipayAuth(url);
                            }
                        }

                        @Override
                        public boolean isActive() {
                            return !finished;
                        }

                        @Override
                        public boolean isSilent() {
                            return !finished;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void openAlipayAuth(String url) {
        if (isAlipayInstalled()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The verification URL is percent-encoded so its own ?, & and = stay inside the url
            // parameter instead of splitting the outer alipays query. The one-argument
            // URLEncoder.encode uses the platform default charset.
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url));
            intent.setData(uri);
            startActivity(intent);
        } else {
            // With no app for the alipays scheme, the user is asked whether to open the Alipay
            // mobile site in a browser; the negative button only dismisses.
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("https://m.alipay.com");
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    private boolean isAlipayInstalled() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("alipays://");
        intent.setData(uri);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            return;
        }
        // Runs on each new intent once both values are set, and uses the values from the last
        // submit, not the current text of the inputs.
        AccountManager.getInstance().verifyIdentity(realName, idCard, new ActivityCallback<Object>(this) {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                DialogHelper.showColoredConfirmDialog(CertificationActivity.this, "认证失败", Color.parseColor("#333333"),
                        "重新输入", Color.parseColor("#FF8F71"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) { //重新输入

                            }
                        },
                        "取消", Color.parseColor("#34CCCC"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
            }

            @Override
            public void onSuccess(Object o) {
                // The local status is updated before the event is posted, so subscribers that read
                // the stored status, such as HealthRecordFragment, run after it is set. Only then
                // is this screen finished and the success screen opened.
                AccountManager.getInstance().updateVerification(realName, idCard, "1");
                EventBus.getDefault().post(new VerifySuccessEvent());
                finish();
                startActivity(new Intent(CertificationActivity.this, CertificationSuccessActivity.class));
            }

            @Override
            public boolean isActive() {
                return !finished;
            }

            @Override
            public boolean isSilent() {
                return !finished;
            }
        });
    }
}
