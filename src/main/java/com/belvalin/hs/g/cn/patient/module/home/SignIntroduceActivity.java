/*
 * Shows the signing introduction page. It keeps the HospitalItem received under
 * "extra_hospital_info" and forwards it under the same key to DoctorsSignActivity when the
 * nearby-hospital button is tapped. If the caller sent none, null is forwarded.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;

public class SignIntroduceActivity extends BaseActivity {

    private HospitalItem hospital;

    @Override
    protected void initData(Bundle savedInstanceState) {
        hospital = (HospitalItem) getIntent().getSerializableExtra("extra_hospital_info");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sign_introduce);
        titleBar.setTitle("健康长宁");
        findViewById(R.id.btn_nearby_hospital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignIntroduceActivity.this, DoctorsSignActivity.class)
                        .putExtra("extra_hospital_info", hospital));
            }
        });
    }

}
