/*
 * Requests whichever runtime permissions from a list are not yet granted, then, once the system
 * answers, calls the activity's init() if all were granted or shows a toast and finishes it
 * otherwise. request() sends one system request for the missing permissions and returns an
 * instance holding the activity. The activity must pass its onRequestPermissionsResult arguments
 * to that instance, which acts only on its own request code.
 */
package com.belvalin.hs.app.fdm.common.util;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belvalin.hs.fdm.common.BaseActivity;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请缺少的运行时权限，全部获得后调用Activity的init()。
 */
public class PermissionManager {
    /**
     * Tags the system request so onRequestPermissionsResult can tell this class's results from
     * other requests the activity makes.
     */
    private static final int REQUEST_CODE = 1001;

    private final BaseActivity activity;

    private PermissionManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 申请缺少的权限
     *
     * @return 已全部获得时返回null，否则返回等待申请结果的PermissionManager
     */
    public static PermissionManager request(BaseActivity activity, Permission[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (Permission permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission.getPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission.getPermission());
                }
            }
        }
        // A null or empty array, or one whose permissions are all granted, sends no request; the
        // caller gets null and this class never calls init().
        if (missing.isEmpty()) {
            return null;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return new PermissionManager(activity);
    }

    /**
     * 处理申请结果：全部同意时初始化Activity，否则提示并关闭
     *
     * @return 是否为本类发起的申请
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            activity.init();
        } else {
            DialogUtils.showToast(activity, "未获得所需权限，无法使用该功能");
            activity.finish();
        }
        return true;
    }
}
