/*
 * Lets the user choose a residential address through an AddressPicker and returns it to the caller
 * as a LiveAddressItem under "address_info". An incoming item under the same key pre-fills the
 * text views and the picker's selection. The title action copies the picker's current selection
 * into the item and finishes with RESULT_OK. initView must run before initData, because initData
 * writes into the views and the picker that initView creates.
 */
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
import com.belvalin.hs.g.fdm.common.view.titlebar.TextAction;

/**
 * @description 居住地址信息
 */

public class SignHomeAddressActivity extends BaseActivity {

    private EditText detailedAddressEdit;

    /**
     * Holds the address received from the caller, or a new item created on confirm when none came
     * in; this same object is returned in the result.
     */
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
    private TextView villageText;

    /**
     * Copies picker slots 0 to 4 as province, city, district, street and village, each with its
     * code, then takes slot 5 as the detail address without a code. When liveAddress already
     * exists it is updated in place, so any other fields it holds are kept.
     */
    private void fillLiveAddress() {
        if (liveAddress == null) {
            liveAddress = new LiveAddressItem();
        }
        liveAddress.province = addressPicker.getSelectedName(0);
        liveAddress.provinceCode = addressPicker.getSelectedCode(0);
        liveAddress.city = addressPicker.getSelectedName(1);
        liveAddress.cityCode = addressPicker.getSelectedCode(1);
        liveAddress.area = addressPicker.getSelectedName(2);
        liveAddress.areaCode = addressPicker.getSelectedCode(2);
        liveAddress.street = addressPicker.getSelectedName(3);
        liveAddress.streetCode = addressPicker.getSelectedCode(3);
        liveAddress.village = addressPicker.getSelectedName(4);
        liveAddress.villageCode = addressPicker.getSelectedCode(4);
        liveAddress.detailAddress = addressPicker.getSelectedName(5);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("address_info") != null) {
            liveAddress = (LiveAddressItem) getIntent().getSerializableExtra("address_info");
            if (liveAddress != null) {
                // Each level is shown only when its name is non-empty, and its code is stored as
                // the view's tag.
                if (!TextUtils.isEmpty(liveAddress.province)) {
                    provinceText.setText(liveAddress.province);
                    provinceText.setTag(liveAddress.provinceCode);
                }
                if (!TextUtils.isEmpty(liveAddress.city)) {
                    cityText.setText(liveAddress.city);
                    cityText.setTag(liveAddress.cityCode);
                }
                if (!TextUtils.isEmpty(liveAddress.area)) {
                    districtText.setText(liveAddress.area);
                    districtText.setTag(liveAddress.areaCode);
                }
                if (!TextUtils.isEmpty(liveAddress.street)) {
                    townText.setText(liveAddress.street);
                    townText.setTag(liveAddress.streetCode);
                }
                if (!TextUtils.isEmpty(liveAddress.village)) {
                    villageText.setText(liveAddress.village);
                    villageText.setTag(liveAddress.villageCode);
                }
                if (!TextUtils.isEmpty(liveAddress.detailAddress)) {
                    detailedAddressEdit.setText(liveAddress.detailAddress);
                }
            }
            // Restores the picker to the five incoming names, so confirming without changes
            // returns the same selection.
            addressPicker.setSelectedRegion(liveAddress.province, liveAddress.city, liveAddress.area, liveAddress.street, liveAddress.village);
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("居住地址");
        titleBar.addAction(new TextAction("确定") {
            @Override
            public void onClick(View view) {
                fillLiveAddress();
                Intent intent = new Intent();

                // The caller reads this extra in onActivityResult; LiveAddressItem travels in the
                // Intent as a Serializable.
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
        villageText = (TextView) findViewById(R.id.et_country);
        detailedAddressEdit = (EditText) findViewById(R.id.et_detailed_address);

        // The picker works on the ll_address_info container from this layout, so setContentView
        // has to come first.
        addressPicker = new AddressPicker(this, findViewById(R.id.ll_address_info));
    }

}
