/*
 * Second form page; it collects the spouse's name, age, occupation and phone into the shared
 * bookInfo of PuerperaInfoActivity. Occupation comes from a non-cyclic wheel filled with
 * DictProvider's occupation list. The chosen item's label is shown in a TextView and its code is
 * kept in that view's tag, and the tag, not the label, is what validation checks and what gets
 * saved. initData builds the picker and then fills the fields in from bookInfo. The next button
 * validates, writes the values back and shows step index 2.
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
import com.belvalin.hs.g.fdm.common.util.InputChecker;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 建卡申请第二步：配偶信息
 */
public class PuerperaFormStep2Fragment extends BaseFragment implements BookInfoCallback, View.OnClickListener {

    private EditText husbandNameEdit;
    private EditText husbandAgeEdit;
    private TextView husbandProfessionText;
    private EditText husbandPhoneEdit;

    private WheelView<SimpleCodeValueItem> professionPicker;
    /**
     * The same list backs the wheel, the index lookup in the selection listener and the code
     * lookup when the fields are filled in.
     */
    private List<SimpleCodeValueItem> professions;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_puerpera_form_step2, null);
    }

    @Override
    protected void initViews() {
        husbandNameEdit = (EditText) findView(R.id.et_husband_name);
        husbandAgeEdit = (EditText) findView(R.id.et_husband_age);
        husbandProfessionText = (TextView) findView(R.id.tv_husband_profession);
        husbandPhoneEdit = (EditText) findView(R.id.et_husband_phone);

        findView(R.id.ll_husband_profession).setOnClickListener(this);
        findView(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        professions = DictProvider.getInstance().getOccupationTypes();
        professionPicker = new WheelView<>((Activity) context);
        // setItems takes an ArrayList, so the dictionary list must be one at runtime or this cast
        // throws.
        professionPicker.setItems((ArrayList<SimpleCodeValueItem>) professions);
        professionPicker.setCyclic(false);
        professionPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                // The wheel reports a position, which indexes professions directly because the
                // same list was given to setItems.
                husbandProfessionText.setText(professions.get(index).getText());
                husbandProfessionText.setTag(professions.get(index).getCode());
            }
        });
        // Called after professions is filled, since filling in the fields searches it for the
        // saved code.
        onBookInfoLoaded(((PuerperaInfoActivity) getActivity()).bookInfo);
    }

    @Override
    public void onBookInfoLoaded(PuerperaBookInfo info) {
        if (info != null) {
            husbandNameEdit.setText(info.husbandName);
            husbandAgeEdit.setText(info.husbandAge);
            husbandPhoneEdit.setText(info.husbandPhone);
            // Matches on the stored code; if nothing matches, the occupation view keeps its text
            // and tag, so on first load an unknown code leaves it unselected.
            for (SimpleCodeValueItem item : professions) {
                if (item.getCode().equals(info.husbandProfession)) {
                    husbandProfessionText.setText(item.getText());
                    husbandProfessionText.setTag(item.getCode());
                }
            }
        }
    }

    private boolean validateInput() {
        String name = husbandNameEdit.getText().toString().trim();
        String phone = husbandPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            DialogUtils.showMessage(context, "请输入配偶姓名");
            return false;
        } else if (InputChecker.containsEmoji(name)) {
            DialogUtils.showMessage(context, "姓名不能输入表情文字");
            return false;
        } else if (TextUtils.isEmpty(husbandAgeEdit.getText().toString().trim())) {
            DialogUtils.showMessage(context, "请输入配偶年龄");
            return false;
        } else if (TextUtils.isEmpty((String) husbandProfessionText.getTag())) {
            DialogUtils.showMessage(context, "请选择配偶职业");
            return false;
        } else if (TextUtils.isEmpty(phone)) {
            DialogUtils.showMessage(context, "请输入配偶电话");
            return false;
        } else if (!InputChecker.isMobileNumber(phone)) {
            DialogUtils.showMessage(context, "手机号码格式不合法");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_husband_profession:
                DialogUtils.hideSoftInput(getActivity());
                professionPicker.show();
                break;
            case R.id.btn_next:
                if (validateInput()) {
                    PuerperaInfoActivity activity = (PuerperaInfoActivity) getActivity();
                    activity.bookInfo.husbandName = husbandNameEdit.getText().toString().trim();
                    activity.bookInfo.husbandAge = husbandAgeEdit.getText().toString().trim();
                    // Saves the occupation code from the tag rather than the displayed label.
                    activity.bookInfo.husbandProfession = (String) husbandProfessionText.getTag();
                    activity.bookInfo.husbandPhone = husbandPhoneEdit.getText().toString().trim();
                    activity.showStep(2);
                }
                break;
        }
    }
}
