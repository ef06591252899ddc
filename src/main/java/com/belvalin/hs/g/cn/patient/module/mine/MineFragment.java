/*
 * Profile tab that shows the account's name and masked ID card according to its verification
 * state, and routes taps to reservations, messages, health records, real-name and sign
 * verification, and settings. refreshUserInfo reads the current User from AccountManager and
 * switches among three displays: verified, pending, or neither. It runs once from initData and
 * again whenever EventBus delivers a UserUpdateEvent or VerifySuccessEvent; the fragment stays
 * registered from onCreate to onDestroy. Several click branches use the same verified and pending
 * checks to decide between showing an alert and opening the next screen.
 */
package com.belvalin.hs.g.cn.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.g.cn.patient.entity.event.VerifySuccessEvent;
import com.belvalin.hs.g.cn.patient.module.center.CertificationActivity;
import com.belvalin.hs.g.cn.patient.module.center.MessageActivity;
import com.belvalin.hs.cn.patient.module.myreservation.MyReservationActivity;
import com.belvalin.hs.g.cn.patient.module.setting.SettingActivity;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.util.BrowserUtils;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.InputChecker;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView userNameView;
    private TextView idCardView;
    private TextView notVerifyView;
    private ImageView notVerifyIcon;
    private RelativeLayout userInfoLayout;
    private View fillView;

    /**
     * This method uses the views assigned in initViews, so it must not run before them. With no
     * user it leaves every view as it is. A verified account shows the name and ID without the
     * warning icon, and a pending one shows them with the icon. Any other state hides the info
     * block and shows the not-verified text.
     */
    private void refreshUserInfo() {
        User user = AccountManager.getInstance().getUser();
        if (user == null) {
            return;
        }

        if (AccountManager.getInstance().isVerified()) {
            idCardView.setText(InputChecker.mask(user.personcard, 5, 5));
            userNameView.setText(user.name);
            notVerifyIcon.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            notVerifyView.setVisibility(View.GONE);
        } else if (AccountManager.getInstance().isVerifyPending()) {
            idCardView.setText(InputChecker.mask(user.personcard, 5, 5));
            userNameView.setText(user.name);
            notVerifyIcon.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.VISIBLE);
            notVerifyView.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.GONE);
            notVerifyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so inflation does not apply the layout_*
        // attributes on its root.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    protected void initViews() {
        userNameView = (TextView) findView(R.id.tv_user_name);
        idCardView = (TextView) findView(R.id.tv_user_idcard);
        notVerifyIcon = (ImageView) findView(R.id.iv_not_verify);
        notVerifyView = (TextView) findView(R.id.tv_not_verify);
        userInfoLayout = (RelativeLayout) findView(R.id.rl_user_info);
        fillView = findView(R.id.fill_view);

        findView(R.id.ll_feed_back).setOnClickListener(this);
        findView(R.id.ll_appointment).setOnClickListener(this);
        findView(R.id.ll_health_record).setOnClickListener(this);
        findView(R.id.ll_verify_real_name).setOnClickListener(this);
        findView(R.id.ll_verify_sign).setOnClickListener(this);
        findView(R.id.ll_setting).setOnClickListener(this);
        notVerifyIcon.setOnClickListener(this);

        // The spacer takes the status bar height, falling back to 20 dp when that height reads as
        // 0. It is shown only when the status bar is translucent.
        fillView.getLayoutParams().height = ScreenUtils.getStatusBarHeight() == 0 ? DialogUtils.dpToPx(20) : ScreenUtils.getStatusBarHeight();
        fillView.setVisibility(ScreenUtils.isTranslucentStatus(context) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_appointment:
                startActivity(new Intent(context, MyReservationActivity.class));
                break;
            case R.id.ll_verify_real_name:
            // The warning icon behaves the same as the real-name entry. A pending account does not
            // count as verified here, so it is also sent to CertificationActivity.
            case R.id.iv_not_verify:
                if (AccountManager.getInstance().isVerified()) {
                    DialogHelper.showAlertDialog(context, "您已实名认证，不需要重复认证。", "确定", null);
                } else {
                    startActivity(new Intent(context, CertificationActivity.class));
                }
                break;
            case R.id.ll_feed_back:
                startActivity(new Intent(context, MessageActivity.class));
                break;
            case R.id.ll_health_record:
                // This branch tests the user's verifyStatus field against "1" directly instead of
                // calling isVerified. An unverified user gets a dialog whose confirm button opens
                // CertificationActivity and whose cancel button has no listener.
                if (!"1".equals(AccountManager.getInstance().getUser().verifyStatus)) {
                    DialogHelper.showConfirmNoTitleDialog(getContext(), "您还未做实名认证，请完成实名认证方可调阅您的健康档案", "认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(new Intent(getContext(), CertificationActivity.class));
                        }
                    }, "取消", null);
                } else {
                    // The user id is concatenated into the uid query parameter without encoding,
                    // and the page is opened through BrowserUtils.
                    String uid = AccountManager.getInstance().getUser().id;
                    BrowserUtils.openUrl(context, "https://health-records.example/fusCN/HealthRecord?uid=" + uid);
                }
                break;
            case R.id.ll_verify_sign:
                // Sign verification is offered only when the account is neither verified nor
                // pending. Each of those two states shows its own alert instead of opening
                // BindIdCardActivity.
                if (AccountManager.getInstance().isVerified()) {
                    DialogHelper.showAlertDialog(context, "您已做实名认证，不需要签约认证。", "确定", null);
                } else {
                    if (AccountManager.getInstance().isVerifyPending()) {
                        DialogHelper.showAlertDialog(context, "您已签约认证，不需要重复认证。", "确定", null);
                    } else {
                        startActivity(new Intent(context, BindIdCardActivity.class));
                    }
                }
                break;
            case R.id.ll_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered in onCreate and unregistered in onDestroy, so events reach it
        // for its whole lifetime, including while its views are not on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UserUpdateEvent event) {
        // Both events simply redraw from AccountManager's current user; the event contents are not
        // read.
        refreshUserInfo();
    }

    @Subscribe
    public void onEvent(VerifySuccessEvent event) {
        refreshUserInfo();
    }
}
