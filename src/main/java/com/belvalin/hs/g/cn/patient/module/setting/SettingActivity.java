/*
 * Runs the settings screen: one click handler sends the password and about rows to their
 * activities and sends the log-out button to a confirm dialog. Confirming calls
 * AccountManager.logout with a callback that turns off its built-in loading indicator and shows
 * this activity's own when the request starts. That indicator is dismissed on success, and also
 * when an AccountChangeEvent reporting a logged-out state arrives, so either path closes it.
 */
package com.belvalin.hs.g.cn.patient.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.g.cn.patient.module.mine.ModifyPwdActivity;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout passwordLayout;
    private LinearLayout aboutLayout;
    private Button backLoginButton;

    @Override
    protected void initData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_setting);
        titleBar.setTitle("设置");
        passwordLayout = (LinearLayout) findViewById(R.id.password);
        aboutLayout = (LinearLayout) findViewById(R.id.about);
        backLoginButton = (Button) findViewById(R.id.backLogin);
        passwordLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        backLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the three views registered in initView reach here, so each case either sets a
        // target class or returns before startActivity.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.password:
                intent.setClass(this, ModifyPwdActivity.class);
                break;
            case R.id.about:
                intent.setClass(this, AboutUsActivity.class);
                break;
            case R.id.backLogin:
                logout();
                return;
        }
        startActivity(intent);
    }

    private void logout()
    {
        DialogUtils.showConfirmDialog(this, "您确定要退出登录？", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // shouldShowLoading returns false so the callback shows no loader of its own;
                // onStart shows one tied to this activity instead, which onSuccess and onEvent
                // both dismiss.
                AccountManager.getInstance().logout(new RequestCallback<User>()
                {
                    @Override
                    public boolean shouldShowLoading()
                    {
                        return false;
                    }

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        DialogUtils.showLoading(SettingActivity.this);
                    }

                    @Override
                    public void onSuccess()
                    {
                        super.onSuccess();
                        DialogUtils.dismissLoading(SettingActivity.this);
                        DialogUtils.showToast(SettingActivity.this, "退出登录成功");
                    }
                });
            }
        });
    }

    @Override
    @Subscribe
    public void onEvent(AccountChangeEvent event)
    {
        // The isFinishing check skips the dialog call when the activity is already closing; the
        // event is still passed on to the base handler in both cases.
        if (!event.isLogin && !isFinishing())
        {
            DialogUtils.dismissLoading(this);
        }

        super.onEvent(event);
    }
}
