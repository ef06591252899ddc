/*
 * Confirmation screen that CertificationActivity opens after verification succeeds; it sets its
 * layout and title and has no data to load.
 */
package com.belvalin.hs.g.cn.patient.module.center;

import android.os.Bundle;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;

public class CertificationSuccessActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_certifice_success);
        titleBar.setTitle("实名认证");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
