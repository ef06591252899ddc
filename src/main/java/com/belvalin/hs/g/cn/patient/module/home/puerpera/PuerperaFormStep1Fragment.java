/*
 * First page of the booking form; it collects gravidity count, parity count and last menstrual
 * period into the bookInfo object owned by PuerperaInfoActivity. initData fills the fields in from
 * that shared object. The next button validates, writes the trimmed values back and asks the
 * activity to show step index 1. The fragment casts its host to PuerperaInfoActivity, so it works
 * only inside that activity.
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
import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.wheelview.DateWheelPicker;

import java.util.Calendar;

/**
 * 建卡申请第一步：孕次、产次、末次月经
 */
public class PuerperaFormStep1Fragment extends BaseFragment implements BookInfoCallback, View.OnClickListener {

    private EditText gravidityTimesEdit;
    private EditText deliveryTimesEdit;
    private TextView lastMenstruationText;

    private DateWheelPicker datePicker;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_puerpera_form_step1, null);
    }

    @Override
    protected void initViews() {
        gravidityTimesEdit = (EditText) findView(R.id.et_gravidity_times);
        deliveryTimesEdit = (EditText) findView(R.id.et_delivery_times);
        lastMenstruationText = (TextView) findView(R.id.tv_last_menstruation);

        findView(R.id.ll_last_menstruation).setOnClickListener(this);
        findView(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Passes last year and this year as the picker's year bounds.
        datePicker = new DateWheelPicker((Activity) context, DateWheelPicker.DateType.YEAR_MONTH_DAY, year - 1, year);
        datePicker.bindTextView(lastMenstruationText);
        // Relies on initViews having already bound the fields, since it writes into them; a null
        // bookInfo leaves them blank.
        onBookInfoLoaded(((PuerperaInfoActivity) getActivity()).bookInfo);
    }

    @Override
    public void onBookInfoLoaded(PuerperaBookInfo info) {
        if (info != null) {
            gravidityTimesEdit.setText(info.gravidityTimes);
            deliveryTimesEdit.setText(info.deliveryTimes);
            lastMenstruationText.setText(info.lastMenstruation);
        }
    }

    private boolean validateInput() {
        // Fields are checked in on-screen order and only the first empty one is reported; input of
        // only spaces counts as empty after trimming.
        if (TextUtils.isEmpty(gravidityTimesEdit.getText().toString().trim())) {
            DialogUtils.showMessage(context, "请输入孕次");
            return false;
        } else if (TextUtils.isEmpty(deliveryTimesEdit.getText().toString().trim())) {
            DialogUtils.showMessage(context, "请输入产次");
            return false;
        } else if (TextUtils.isEmpty(lastMenstruationText.getText().toString())) {
            DialogUtils.showMessage(context, "请选择末次月经");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_last_menstruation:
                DialogUtils.hideSoftInput(getActivity());
                datePicker.show();
                break;
            case R.id.btn_next:
                if (validateInput()) {
                    PuerperaInfoActivity activity = (PuerperaInfoActivity) getActivity();
                    // Values are stored trimmed, matching what validateInput checked; the date
                    // text is stored as displayed.
                    activity.bookInfo.gravidityTimes = gravidityTimesEdit.getText().toString().trim();
                    activity.bookInfo.deliveryTimes = deliveryTimesEdit.getText().toString().trim();
                    activity.bookInfo.lastMenstruation = lastMenstruationText.getText().toString();
                    activity.showStep(1);
                }
                break;
        }
    }
}
