/*
 * Feedback form: a counter tracks the text length, and the submit button sends the trimmed text
 * through AccountManager once it passes an empty check and an emoji check. The title bar's left
 * button and the hardware back key both close the screen at once when the trimmed text is empty,
 * and otherwise ask first. After a send, the screen closes only when the callback's success flag
 * is set.
 */
package com.belvalin.hs.g.cn.patient.module.center;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;

public class MessageActivity extends BaseActivity {

    private EditText contentInput;
    private TextView countView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message);

        titleBar.setTitle("意见反馈");

        contentInput = (EditText) findViewById(R.id.textMessage);
        countView = (TextView) findViewById(R.id.num);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the untrimmed length over 200; for example, 37 characters gives "37/200".
                // The counter does not itself limit input.
                countView.setText(s.length() + "/200");
            }
        });

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                    finish();
                } else {
                    confirmExit();
                }
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use the trimmed text, so input of only spaces counts as empty.
                if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                    DialogUtils.showToast(MessageActivity.this, "意见反馈内容不能为空");
                } else if (InputChecker.containsEmoji(contentInput.getText().toString().trim())) {
                    DialogUtils.showToast(MessageActivity.this, "意见反馈内容不能输入表情文字");
                } else {
                    submitFeedback();
                }

            }
        });
    }

    private void submitFeedback() {
        // The raw ActivityCallback's inherited success flag is read in onComplete; when it is
        // false the screen stays open and keeps the text for another try.
        AccountManager.getInstance().submitFeedback(contentInput.getText().toString().trim(), new ActivityCallback(this) {

            @Override
            public void onComplete() {
                super.onComplete();
                if (success) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the framework doesn't finish the activity on its
        // own; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                finish();
            } else {
                confirmExit();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Only the first button finishes the screen; the second has no listener of its own.
        DialogHelper.showConfirmDialog(this, "反馈内容未提交，是否退出", "是",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish(); //确认返回
                    }
                }, "否", null);
    }
}
