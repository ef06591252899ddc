package com.belvalin.hs.g.cn.patient.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.LiveAddressItem;
import com.belvalin.hs.g.cn.patient.module.home.puerpera.AddressPicker;
import com.belvalin.hs.g.fdm.common.view.TitleBar;

/**
 * @description 居住地址信息
 */

public class SignHomeAddressActivity extends BaseActivity {

    private EditText detailedAddressEdit;

    private LiveAddressItem liveAddress;

    private AddressPicker addressPicker;

    // 省
    private TextView provinceText;
    // 市
    private TextView cityText;
    // 区
    private TextView districtText;
    // 乡镇/街道
    private TextView townText;
    // 村/居委会
    private TextView countryText;

    private void fillLiveAddress() {
        if (liveAddress == null) {
            liveAddress = new LiveAddressItem();
        }
        liveAddress.mTvProvince = addressPicker.getSelectedName(0);
        liveAddress.mTvProvinceCode = addressPicker.getSelectedCode(0);
        liveAddress.mTvCity = addressPicker.getSelectedName(1);
        liveAddress.mTvCityCode = addressPicker.getSelectedCode(1);
        liveAddress.mTvArea = addressPicker.getSelectedName(2);
        liveAddress.mTvAreaCode = addressPicker.getSelectedCode(2);
        liveAddress.mTvStreet = addressPicker.getSelectedName(3);
        liveAddress.mTvStreetCode = addressPicker.getSelectedCode(3);
        liveAddress.mTvVillage = addressPicker.getSelectedName(4);
        liveAddress.mTvVillageCode = addressPicker.getSelectedCode(4);
        liveAddress.mDetailText = addressPicker.getSelectedName(5);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("address_info") != null) {
            liveAddress = (LiveAddressItem) getIntent().getSerializableExtra("address_info");
            if (liveAddress != null) {
                if (!TextUtils.isEmpty(liveAddress.mTvProvince)) {
                    provinceText.setText(liveAddress.mTvProvince);
                    provinceText.setTag(liveAddress.mTvProvinceCode);
                }
                if (!TextUtils.isEmpty(liveAddress.mTvCity)) {
                    cityText.setText(liveAddress.mTvCity);
                    cityText.setTag(liveAddress.mTvCityCode);
                }
                if (!TextUtils.isEmpty(liveAddress.mTvArea)) {
                    districtText.setText(liveAddress.mTvArea);
                    districtText.setTag(liveAddress.mTvAreaCode);
                }
                if (!TextUtils.isEmpty(liveAddress.mTvStreet)) {
                    townText.setText(liveAddress.mTvStreet);
                    townText.setTag(liveAddress.mTvStreetCode);
                }
                if (!TextUtils.isEmpty(liveAddress.mTvVillage)) {
                    countryText.setText(liveAddress.mTvVillage);
                    countryText.setTag(liveAddress.mTvVillageCode);
                }
                if (!TextUtils.isEmpty(liveAddress.mDetailText)) {
                    detailedAddressEdit.setText(liveAddress.mDetailText);
                }
            }
            addressPicker.setSelectedRegion(liveAddress.mTvProvince, liveAddress.mTvCity, liveAddress.mTvArea, liveAddress.mTvStreet, liveAddress.mTvVillage);
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("居住地址");
        titleBar.addRightAction(new TitleBar.TextAction("确定") {
            @Override
            public void onClick(View view) {
                fillLiveAddress();
                Intent intent = new Intent();

                intent.putExtra("address_info", liveAddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sign_home_address);

        provinceText = (TextView) findViewById(R.id.tv_province);
        cityText = (TextView) findViewById(R.id.tv_city);
        districtText = (TextView) findViewById(R.id.tv_district);
        townText = (TextView) findViewById(R.id.et_town);
        countryText = (TextView) findViewById(R.id.et_country);
        detailedAddressEdit = (EditText) findViewById(R.id.et_detailed_address);

        addressPicker = new AddressPicker(this, findViewById(R.id.ll_address_info));
    }

}
