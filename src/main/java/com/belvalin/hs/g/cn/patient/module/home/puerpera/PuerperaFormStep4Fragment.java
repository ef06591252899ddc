/*
 * Final form page; it collects an address through an AddressPicker, height, weight and a yes/no
 * abnormal birth history choice, and fills the remaining bookInfo fields of PuerperaInfoActivity.
 * It then submits the whole object through GravidaApi. Validation runs first. submitBookInfo
 * copies the page into bookInfo, sends it, and shows a loading dialog from onStart to onFinish. On
 * a non-null reply it opens QRCodeActivity with the reservation converted to a subscribe item and
 * type 3. The yes/no wheel keeps the label in the TextView and the code in its tag.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.DictProvider;
import com.belvalin.hs.g.cn.patient.api.GravidaApi;
import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;
import com.belvalin.hs.g.cn.patient.entity.PuerperaReservationInfo;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.QRCodeActivity;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 建卡申请第四步：居住地址、身高体重、异常生育史，提交申请
 */
public class PuerperaFormStep4Fragment extends BaseFragment implements BookInfoCallback, View.OnClickListener {

    private EditText detailedAddressEdit;
    private EditText heightEdit;
    private EditText weightEdit;
    private TextView abnormalProcreateText;

    private WheelView<SimpleCodeValueItem> abnormalProcreatePicker;
    private List<SimpleCodeValueItem> yesNoOptions;
    private AddressPicker addressPicker;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_puerpera_form_step4, null);
    }

    @Override
    protected void initViews() {
        detailedAddressEdit = (EditText) findView(R.id.et_detailed_address);
        heightEdit = (EditText) findView(R.id.et_height);
        weightEdit = (EditText) findView(R.id.et_weight);
        abnormalProcreateText = (TextView) findView(R.id.tv_abnormal_procreate);

        findView(R.id.ll_abnormal_procreate).setOnClickListener(this);
        findView(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        addressPicker = new AddressPicker(context, findView(R.id.ll_address_info));

        // The same list feeds the wheel, the selection listener's index lookup and the code match
        // when the fields are filled in.
        yesNoOptions = DictProvider.getInstance().getYesNoOptions();
        abnormalProcreatePicker = new WheelView<>((Activity) context);
        // setItems takes an ArrayList, so the list returned here must be one or this cast throws.
        abnormalProcreatePicker.setItems((ArrayList<SimpleCodeValueItem>) yesNoOptions);
        abnormalProcreatePicker.setCyclic(false);
        abnormalProcreatePicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                abnormalProcreateText.setText(yesNoOptions.get(index).getText());
                abnormalProcreateText.setTag(yesNoOptions.get(index).getCode());
            }
        });
        // Called last, so both yesNoOptions and the views exist when the fields are filled in.
        onBookInfoLoaded(((PuerperaInfoActivity) getActivity()).bookInfo);
    }

    @Override
    public void onBookInfoLoaded(PuerperaBookInfo info) {
        if (info != null) {
            // Fills the EditText from householdRegisterAddress, the same field submitBookInfo
            // fills from address level 5.
            detailedAddressEdit.setText(info.householdRegisterAddress);
            heightEdit.setText(info.height);
            weightEdit.setText(info.weight);
            // Matches the saved code; with no match, as with a null saved value, the choice stays
            // unselected and fails validation until one is picked.
            for (SimpleCodeValueItem item : yesNoOptions) {
                if (item.getCode().equals(info.abnormalProcreate)) {
                    abnormalProcreateText.setText(item.getText());
                    abnormalProcreateText.setTag(item.getCode());
                }
            }
        }
    }

    // 区划编码；手动输入的街道、居委没有编码，取其名称
    private String getRegion(int level) {
        // E.g. a hand-typed neighborhood has no code, so its name is sent instead.
        String code = addressPicker.getSelectedCode(level);
        return TextUtils.isEmpty(code) ? addressPicker.getSelectedName(level) : code;
    }

    private boolean validateInput() {
        // Levels 0 to 2 need codes and level 5 needs text; levels 3 and 4 are not checked.
        if (TextUtils.isEmpty(addressPicker.getSelectedCode(0))
                || TextUtils.isEmpty(addressPicker.getSelectedCode(1))
                || TextUtils.isEmpty(addressPicker.getSelectedCode(2))) {
            DialogUtils.showMessage(context, "请选择居住地址");
            return false;
        } else if (TextUtils.isEmpty(addressPicker.getSelectedName(5))) {
            DialogUtils.showMessage(context, "请输入详细地址");
            return false;
        } else if (TextUtils.isEmpty(heightEdit.getText().toString().trim())) {
            DialogUtils.showMessage(context, "请输入身高");
            return false;
        } else if (TextUtils.isEmpty(weightEdit.getText().toString().trim())) {
            DialogUtils.showMessage(context, "请输入体重");
            return false;
        } else if (TextUtils.isEmpty((String) abnormalProcreateText.getTag())) {
            DialogUtils.showMessage(context, "请选择有无异常生育史");
            return false;
        }
        return true;
    }

    private void submitBookInfo() {
        PuerperaBookInfo bookInfo = ((PuerperaInfoActivity) getActivity()).bookInfo;
        // Fields are copied into the shared bookInfo before the request, so they stay there
        // whether or not the submission succeeds.
        bookInfo.householdRegisterProvince = getRegion(0);
        bookInfo.householdRegisterCity = getRegion(1);
        bookInfo.householdRegisterArea = getRegion(2);
        bookInfo.householdRegisterStreet = getRegion(3);
        bookInfo.householdRegisterNeighborhood = getRegion(4);
        bookInfo.householdRegisterAddress = addressPicker.getSelectedName(5);
        bookInfo.height = heightEdit.getText().toString().trim();
        bookInfo.weight = weightEdit.getText().toString().trim();
        bookInfo.abnormalProcreate = (String) abnormalProcreateText.getTag();

        // The whole bookInfo is sent, including the values saved by the earlier pages.
        new GravidaApi().submitAppointment(bookInfo, new RequestCallback<PuerperaReservationInfo>() {
            @Override
            public void onSuccess(PuerperaReservationInfo item) {
                super.onSuccess(item);
                // A null reservation opens no screen.
                if (item != null) {
                    startActivity(new Intent(context, QRCodeActivity.class)
                            .putExtra("info", item.toSubscribeItem())
                            .putExtra("type", 3));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown in onStart and dismissed in onFinish, so the dialog covers the request.
                DialogUtils.showLoading(getActivity(), "正在提交");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.dismissLoading(getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_abnormal_procreate:
                DialogUtils.hideSoftInput(getActivity());
                abnormalProcreatePicker.show();
                break;
            case R.id.btn_submit:
                if (validateInput()) {
                    submitBookInfo();
                }
                break;
        }
    }
}
