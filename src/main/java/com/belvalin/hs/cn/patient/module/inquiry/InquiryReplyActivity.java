/*
 * Sets the title and content layout for a reply screen; initData does nothing.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.os.Bundle;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;

public class InquiryReplyActivity extends BaseActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {


    }

    @Override
    protected void initView() {
        titleBar.setTitle("在线咨询");
        setContentView(R.layout.activity_inquiry_reply);


    }
}
