/*
 * Collects the patient's name, phone, ID card and insurance card for a pregnant-woman appointment
 * slot, then hands the completed reservation to PuerperaInfoActivity. The slot arrives as a
 * ReservationItem under "extra_info"; its date and time fill read-only fields, and the account's
 * phone pre-fills the phone field. On commit, validateInput checks the form in a fixed order.
 * submitAppointment then asks the server to check the appointment and, only on success, copies the
 * form into the reservation and starts the next screen. The chosen insurance card type is kept as
 * a code in cardTypeText's tag; the wheel picker sets it, and validation and submission read it.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.DictProvider;
import com.belvalin.hs.g.cn.patient.api.GravidaApi;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.cn.patient.util.IdCardValidator;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.InputChecker;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;

/**
 * 填写部分基本信息的界面
 */
public class PuerperaAppointmentInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText nameEdit;
    private CheckBox nameCheck;
    private EditText idCardEdit;
    private CheckBox idCardCheck;
    private EditText phoneEdit;
    private CheckBox phoneCheck;

    private TextView dateText;
    private TextView timeText;

    private EditText insuranceCardEdit;
    private LinearLayout cardTypeLayout;
    private TextView cardTypeText;

    private Button commitButton;

    /**
     * Built only when a reservation was received, so it stays null if the screen finishes early;
     * the layout click handler checks for that.
     */
    private WheelView cardTypePicker;
    private DictProvider cardTypeManager;

    /**
     * Carried over from the previous screen, filled with the form values after a successful check,
     * and passed on to the next screen.
     */
    private ReservationItem reservation;


    @Override
    protected void initData(Bundle savedInstanceState) {
        cardTypeManager = DictProvider.getInstance();

        // With no reservation, the screen shows a message and finishes, skipping all the setup
        // below.
        reservation = (ReservationItem) getIntent().getSerializableExtra("extra_info");
        if (reservation == null) {
            DialogUtils.showMessage(this, "预约信息为空");
            finish();
        } else {
            dateText.setText(reservation.getScheduleDate());
            // For example, a start of 08:00 and an end of 09:00 show as "08:00-09:00".
            timeText.setText(reservation.getStartTime() + "-" + reservation.getEndTime());
            // Pre-fills the phone from the logged-in account; validation still checks whatever the
            // field holds at commit.
            phoneEdit.setText(AccountManager.getInstance().getUser().account);

            cardTypePicker = new WheelView<>(this);
            cardTypePicker.setItems((ArrayList) DictProvider.getInstance().getInsuranceTypes());
            cardTypePicker.setCyclic(false);
            cardTypePicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, int option2, int option3) {
                    // index is the picker position, looked up in the same insurance type list the
                    // picker was filled from; the code goes into the tag for validation and
                    // submission, and the text is shown.
                    cardTypeText.setTag(DictProvider.getInstance().getInsuranceTypes().get(index).getCode());
                    cardTypeText.setText(DictProvider.getInstance().getInsuranceTypes().get(index).getText());
                }
            });
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("孕妇预约");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_puerpera_appointment_info);

        nameEdit = (EditText) findViewById(R.id.et_name);
        nameCheck = (CheckBox) findViewById(R.id.cb_name);

        idCardEdit = (EditText) findViewById(R.id.et_idcard);
        idCardCheck = (CheckBox) findViewById(R.id.cb_idcard);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneCheck = (CheckBox) findViewById(R.id.cb_phone);

        dateText = (TextView) findViewById(R.id.tv_date);
        timeText = (TextView) findViewById(R.id.tv_time_frame);

        insuranceCardEdit = (EditText) findViewById(R.id.et_medical_insurance_card);
        cardTypeLayout = (LinearLayout) findViewById(R.id.ll_insurance_card_type);
        cardTypeText = (TextView) findViewById(R.id.tv_insurance_card_type);

        commitButton = (Button) findViewById(R.id.btn_commit);

        bindListeners();
    }

    private void bindListeners() {
        cardTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTypePicker != null) {
                    cardTypePicker.show();
                }
            }
        });
        // Each checkbox enables or disables its own input field; see onCheckedChanged.
        nameCheck.setOnCheckedChangeListener(this);
        idCardCheck.setOnCheckedChangeListener(this);
        phoneCheck.setOnCheckedChangeListener(this);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only once every check passes.
                if (validateInput()) {
                    submitAppointment();
                }
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message and returning
     * false; each value is trimmed first. Name, phone and ID card are checked before the insurance
     * card fields.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入姓名");
            return false;
        } else if(InputChecker.containsEmoji(nameEdit.getText().toString().trim())){
            DialogUtils.showMessage(this, "姓名不能输入表情文字");
            return false;
        }else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入手机号码");
            return false;
        } else if (!InputChecker.isMobileNumber(phoneEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "手机号码格式不合法");
            return false;
        } else if (TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入身份证号");
            return false;
        } else if (!IdCardValidator.isValid(idCardEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "身份证号码格式不合法");
            return false;
        } else if (!"2".equals(IdCardValidator.getGender(idCardEdit.getText().toString().trim()))) {
            DialogUtils.showMessage(this, "您输入的身份证为男性身份证");
            return false;
        } else {
            final String cardNo = insuranceCardEdit.getText().toString().trim();
            if (TextUtils.isEmpty(cardNo)) {
                DialogUtils.showMessage(this, "请输入医保卡或社保卡号");
                return false;
            } else {
                // The tag stays null until a type has been picked, so a typed card number with no
                // chosen type fails here.
                String cardTypeCode = (String) cardTypeText.getTag();
                if (TextUtils.isEmpty(cardTypeCode)) {
                    DialogUtils.showMessage(this, "请选择就诊人卡类型");
                    return false;
                } else if (cardTypeManager.isMedicalInsurance(cardTypeCode)
                        && !cardTypeManager.isTenDigitCode(cardNo)) {
                    DialogUtils.showMessage(this, "医保卡格式不合法");
                    return false;
                } else if (cardTypeManager.isSocialInsurance(cardTypeCode)
                        && !cardTypeManager.isSocialInsuranceCardNo(cardNo)) {
                    DialogUtils.showMessage(this, "社保卡格式不合法");
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Checks the appointment against the entered ID card plus the slot's hospital org code and
     * schedule date before moving on.
     */
    private void submitAppointment() {
        GravidaApi api = new GravidaApi();

        api.checkAppointment(idCardEdit.getText().toString().trim(), reservation.getHosOrgCode(), reservation.getScheduleDate(), new ActivityCallback(this) {
            @Override
            public boolean shouldShowLoading() {
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // success comes from ActivityCallback; on failure nothing is copied and the user
                // stays on this screen.
                if (success) {
                    reservation.setUserName(nameEdit.getText().toString().trim());
                    reservation.setUserCardId(idCardEdit.getText().toString().trim());
                    reservation.setUserPhone(phoneEdit.getText().toString().trim());
                    reservation.setInsuranceCardNo(insuranceCardEdit.getText().toString().trim());
                    // The card type code is read again from the tag, which validation has just
                    // required to be non-empty.
                    reservation.setInsuranceCardType((String) cardTypeText.getTag());
                    startActivity(new Intent(PuerperaAppointmentInfoActivity.this, PuerperaInfoActivity.class).putExtra("extra_info", reservation));
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkboxes only toggle whether a field can be edited; a disabled field's text is
        // still validated and submitted.
        switch (buttonView.getId()) {
            case R.id.cb_name:
                nameEdit.setEnabled(isChecked);
                break;
            case R.id.cb_idcard:
                idCardEdit.setEnabled(isChecked);
                break;
            case R.id.cb_phone:
                phoneEdit.setEnabled(isChecked);
                break;
        }
    }
}
