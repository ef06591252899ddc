/*
 * Menu screen that opens one of four reservation lists: physical check, vaccination, maternal
 * record card or outpatient registration. initView makes this activity the click listener of four
 * views, and onClick maps the id of the clicked view to the activity class it starts.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;

/**
 * 我的预约
 * 4个点击事件 ：
 * 1：体能检查
 * 2：疫苗接种
 * 3：孕产妇建档卡
 * 4：门诊挂号
 */
public class MyReservationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three layouts are kept as fields; the fourth target, ll_register, is only looked up to
     * attach the listener.
     */
    private LinearLayout physicalLayout;    // 1：体能检查
    private LinearLayout vaccinationLayout;   //2：疫苗接种
    private LinearLayout maternalLayout;     //3：孕产妇建档


    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myreserve);
        titleBar.setTitle("我的预约");

        physicalLayout = (LinearLayout) findViewById(R.id.tgjcReserve);
        vaccinationLayout = (LinearLayout) findViewById(R.id.ymjzReserve);
        maternalLayout = (LinearLayout) findViewById(R.id.ycfjkReserve);
        physicalLayout.setOnClickListener(this);
        vaccinationLayout.setOnClickListener(this);
        maternalLayout.setOnClickListener(this);
        findViewById(R.id.ll_register).setOnClickListener(this);
    }

    // 根据不同的选择跳转到不同的activity
    @Override
    public void onClick(View v) {
        // One Intent is built, and only its target class changes per case before the single
        // startActivity call below.
        Intent intent = new Intent();
        // initView registers only these four ids, so every click that reaches here matches one
        // case.
        switch (v.getId()){
            case R.id.tgjcReserve:
                intent.setClass(MyReservationActivity.this, PhysicalActivity.class);
                break;
            case R.id.ymjzReserve:
                intent.setClass(MyReservationActivity.this, VaccinationActivity.class);
                break;
            case R.id.ycfjkReserve:
                intent.setClass(MyReservationActivity.this, MaternalActivity.class);
                break;
            case R.id.ll_register:
                intent.setClass(MyReservationActivity.this, OutpatientRegisterActivity.class);
                break;
        }
        startActivity(intent);
    }
}
