/*
 * Scans a QR code with an embedded capture fragment and, when the decoded text is a patient link
 * that carries a hospital id, opens DoctorsSignActivity with the hospital and doctor ids. initView
 * inflates the layout, asks for camera permission and adds the CaptureFragment, whose results
 * arrive through the callback field. Both the success and the failure paths close the activity
 * after handling the result. The permission request and its result handler share request code 66,
 * and a tap on the root view asks again while the permission is still missing.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

public class ScanActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Asks only when the camera permission is not yet granted, so taps after granting do nothing;
     * the answer comes back in onRequestPermissionsResult under code 66.
     */
    private void requestCameraPermission() {
        // 判断权限是否开启
        if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            ActivityCompat.requestPermissions(ScanActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    66);
        }
    }


    public void handleResult(String result) {
        String hospitalId = "", doctorId = "";
        if (!TextUtils.isEmpty(result) && result.startsWith("jkcn://patient?")) {
            String argument = result.substring("jkcn://patient?".length());  // hospitalid=xxx&doctorid=xxx
            if (!TextUtils.isEmpty(argument)) {
                String[] arguments = argument.split("&");
                if (arguments != null && arguments.length >= 1) {
                    String firstArg = arguments[0];
                    if (!TextUtils.isEmpty(firstArg) && firstArg.startsWith("hospitalid=")) {
                        hospitalId = firstArg.substring("hospitalid=".length());
                    } else if (!TextUtils.isEmpty(firstArg) && firstArg.startsWith("doctorid=")) {
                        doctorId = firstArg.substring("doctorid=".length());
                    }
                    // The second parameter is read only when there are exactly two parts, so with
                    // three or more parts only the first is used.
                    if (arguments.length == 2) {
                        String secondArg = arguments[1];
                        if (!TextUtils.isEmpty(secondArg) && secondArg.startsWith("doctorid=")) {
                            doctorId = secondArg.substring("doctorid=".length());
                        } else if (!TextUtils.isEmpty(secondArg) && secondArg.startsWith("hospitalid=")) {
                            hospitalId = secondArg.substring("hospitalid=".length());
                        }
                    }
                    // The hospital id alone decides whether the sign page opens; the doctor id is
                    // passed along even when it is empty.
                    if (!TextUtils.isEmpty(hospitalId)) {
                        startActivity(new Intent(this, DoctorsSignActivity.class)
                                .putExtra("extra_hospital_id", hospitalId)
                                .putExtra("extra_doctor_id", doctorId));
                        return;
                    }
                }
            }
        }
        Toast.makeText(this, "二维码参数错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_second);
        titleBar.setTitle("二维码扫描");
        titleBar.setBackgroundResource(R.color.bc0);
        //点击界面时重新申请相机权限
        findViewById(R.id.activity_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });
        //申请动态权限的操作
        requestCameraPermission();
        //activity集成CaptureFragment
        CaptureFragment captureFragment = new CaptureFragment();
        // Gives the fragment the custom camera layout before it is attached.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // callback is a field initialized when the activity is constructed, so it is already set
        // by the time initView runs.
        captureFragment.setAnalyzeCallback(callback);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback callback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // finish runs whatever handleResult decided, so the scanner closes after a single
            // decode.
            handleResult(result);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            DialogUtils.showToast(ScanActivity.this, "二维码解析失败");
            finish();
        }
    };


    //授权结果的返回
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Decides on the refusal toast by checking the permission again, not by reading
        // grantResults.
        if (requestCode == 66) {
            //判断权限是否已经授予
            if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
