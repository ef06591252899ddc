/*
 * Third form page; it picks a household registration type and a region address and writes them
 * into the shared bookInfo of PuerperaInfoActivity. The type wheel shows the label in a TextView
 * and keeps the code in its tag, as on the previous page. The address comes from an AddressPicker
 * attached to the ll_address_info layout and is read by level. Next validates, saves the type
 * code, saves levels 0 to 4 as province, city, area, street and neighborhood and level 5 as the
 * address, then shows step index 3.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.DictProvider;
import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 建卡申请第三步：户口分类、户口登记地址
 */
public class PuerperaFormStep3Fragment extends BaseFragment implements BookInfoCallback, View.OnClickListener {

    private TextView registerTypeText;
    private EditText detailedAddressEdit;

    private WheelView<SimpleCodeValueItem> registerTypePicker;
    private List<SimpleCodeValueItem> registerTypes;
    private AddressPicker addressPicker;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_puerpera_form_step3, null);
    }

    @Override
    protected void initViews() {
        registerTypeText = (TextView) findView(R.id.tv_household_register_type);
        detailedAddressEdit = (EditText) findView(R.id.et_detailed_address);

        findView(R.id.ll_household_register_type).setOnClickListener(this);
        findView(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        addressPicker = new AddressPicker(context, findView(R.id.ll_address_info));

        registerTypes = DictProvider.getInstance().getResidenceTypes();
        registerTypePicker = new WheelView<>((Activity) context);
        registerTypePicker.setItems((ArrayList<SimpleCodeValueItem>) registerTypes);
        registerTypePicker.setCyclic(false);
        registerTypePicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                registerTypeText.setText(registerTypes.get(index).getText());
                registerTypeText.setTag(registerTypes.get(index).getCode());
            }
        });
        // Runs after registerTypes is set, since filling in the fields searches it for the saved
        // code.
        onBookInfoLoaded(((PuerperaInfoActivity) getActivity()).bookInfo);
    }

    @Override
    public void onBookInfoLoaded(PuerperaBookInfo info) {
        if (info != null) {
            // An unmatched or null saved type leaves the type view with no text change and a null
            // tag on first load.
            for (SimpleCodeValueItem item : registerTypes) {
                if (item.getCode().equals(info.householdRegisterType)) {
                    registerTypeText.setText(item.getText());
                    registerTypeText.setTag(item.getCode());
                }
            }
            detailedAddressEdit.setText(info.residentialAddress);
        }
    }

    // 区划编码；手动输入的街道、居委没有编码，取其名称
    private String getRegion(int level) {
        // E.g. a chosen province returns its code, while a hand-typed street has an empty code and
        // returns its name.
        String code = addressPicker.getSelectedCode(level);
        return TextUtils.isEmpty(code) ? addressPicker.getSelectedName(level) : code;
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty((String) registerTypeText.getTag())) {
            DialogUtils.showMessage(context, "请选择户口分类");
            return false;
        } else if (TextUtils.isEmpty(addressPicker.getSelectedCode(0))
                || TextUtils.isEmpty(addressPicker.getSelectedCode(1))
                || TextUtils.isEmpty(addressPicker.getSelectedCode(2))) {
            DialogUtils.showMessage(context, "请选择户口登记地址");
            return false;
        } else if (TextUtils.isEmpty(addressPicker.getSelectedName(5))) {
            DialogUtils.showMessage(context, "请输入详细地址");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_household_register_type:
                DialogUtils.hideSoftInput(getActivity());
                registerTypePicker.show();
                break;
            case R.id.btn_next:
                if (validateInput()) {
                    // Nothing is written to bookInfo unless every check has passed.
                    PuerperaBookInfo bookInfo = ((PuerperaInfoActivity) getActivity()).bookInfo;
                    bookInfo.householdRegisterType = (String) registerTypeText.getTag();
                    bookInfo.residentialProvince = getRegion(0);
                    bookInfo.residentialCity = getRegion(1);
                    bookInfo.residentialArea = getRegion(2);
                    bookInfo.residentialStreet = getRegion(3);
                    bookInfo.residentialNeighborhood = getRegion(4);
                    bookInfo.residentialAddress = addressPicker.getSelectedName(5);
                    ((PuerperaInfoActivity) getActivity()).showStep(3);
                }
                break;
        }
    }
}
