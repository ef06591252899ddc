/*
 * On entering the main screen, shows an update dialog when the update info says there is one and
 * gives an Android link, then re-submits the stored user's sign status. The dialog does not block,
 * so the user refresh runs right after it is shown. With forceUpdate set, the dialog cannot be
 * dismissed and has no later button, and choosing download also closes the activity.
 */
package com.belvalin.hs.g.cn.patient.common.update;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.AppConfig;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.fdm.common.util.BrowserUtils;

/**
 * 进入主界面时：提示新版本，刷新当前用户信息
 */
public class UserRefresher {
    private MainActivity activity;

    public UserRefresher(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * @param appUpdate 版本信息，可为null
     */
    public void refresh(AppConfig.AppUpdate appUpdate, boolean manual) {
        if (appUpdate != null && appUpdate.hasUpdate && !TextUtils.isEmpty(appUpdate.androidUrl)) {
            showUpdateDialog(appUpdate);
        }
        refreshUser();
    }

    private void showUpdateDialog(final AppConfig.AppUpdate appUpdate) {
        // Both message parts are optional: the size line comes first if present, then the update
        // text. With neither, the dialog shows only its title and buttons.
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(appUpdate.packageSize)) {
            message.append("安装包大小：").append(appUpdate.packageSize).append("\n");
        }
        if (!TextUtils.isEmpty(appUpdate.updateMsg)) {
            message.append(appUpdate.updateMsg);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(appUpdate.appVersion) ? "发现新版本" : "发现新版本 " + appUpdate.appVersion)
                .setMessage(message)
                .setCancelable(!appUpdate.forceUpdate)
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BrowserUtils.openUrl(activity, appUpdate.androidUrl);
                        if (appUpdate.forceUpdate) {
                            activity.finish();
                        }
                    }
                });
        if (!appUpdate.forceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /**
     * 重新保存缓存中的用户并通知界面刷新
     */
    private void refreshUser() {
        AccountManager accountManager = AccountManager.getInstance();
        // Nothing happens for an unregistered account; otherwise the cached user's signStatus is
        // handed back to updateSignStatus.
        if (accountManager.isRegistered()) {
            User user = accountManager.getUser();
            accountManager.updateSignStatus(user.signStatus);
        }
    }
}
