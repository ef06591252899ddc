/*
 * Collects the name, ID card number, optional birth certificate number and phone for a reservation
 * received through the Intent, and validates them on submit. Valid fields are written into the
 * ReservationItem, which is sent to ReservationApi when type is 1 or PhysicalExamApi when type is
 * 2. A successful reply becomes a SubscribeItem that is passed, with type, to QRCodeActivity.
 * readIntent must set reservation and type before initView, initTitle and initData, because all
 * three branch on type and initData also needs reservation.
 */
package com.belvalin.hs.g.cn.patient.module.healthcheckup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.PhysicalExamApi;
import com.belvalin.hs.g.cn.patient.api.ReservationApi;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.cn.patient.util.IdCardValidator;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationSuccessItem;
import com.belvalin.hs.g.cn.patient.entity.api.SubscribeItem;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.InputChecker;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoActivity extends BaseActivity {

    private EditText nameInput;
    private TextView nameLabel;
    private EditText idCardInput;
    private TextView idCardLabel;
    private EditText phoneInput;
    private TextView dateView;
    private TextView timeView;
    private EditText birthNumberInput;
    private LinearLayout birthNumberLayout;
    private Button submitButton;


    /**
     * Reservation received under the "info" extra. Validated fields are copied into it just before
     * submission.
     */
    private ReservationItem reservation;
    /**
     * Chooses the flow. Values 1 and 2 pick the submit API, and 3 only changes the labels and
     * title. It defaults to 1 when the extra is absent.
     */
    private int type;

    /**
     * initData creates at most one of these two, matching type. The other stays null.
     */
    private PhysicalExamApi childService;
    private ReservationApi vaccineService;


    List<SimpleCodeValueItem> radioItems = new ArrayList<>();


    /**
     * Runs the checks in a fixed order and toasts only the first failure, returning true only when
     * every check passes. The birth certificate number is optional, so its three checks run only
     * when the field is non-empty. A value such as a123456789 gets the capital-letter message
     * rather than the generic one.
     */
    private boolean validateForm() {
        boolean result = false;
        if (TextUtils.isEmpty(getText(nameInput))) {
            showToast("请输入姓名");
        } else if (InputChecker.containsEmoji(getText(nameInput))) {
            showToast("姓名不能输入表情文字");
        } else if (TextUtils.isEmpty(getText(idCardInput))) {
            showToast("请输入身份证号");
        } else if (!IdCardValidator.isValid(getText(idCardInput))) {
            showToast("请输入合法身份证号");
        }
        // 校验出生证号
        else if (!TextUtils.isEmpty(getText(birthNumberInput))
                && InputChecker.containsEmoji(getText(birthNumberInput))) {
            showToast("出生证号不能输入表情文字");
        } else if (!TextUtils.isEmpty(getText(birthNumberInput))
                && isLowercaseCertNo(getText(birthNumberInput))) {
            showToast("格式错误,出生证号首字母大写");
        } else if (!TextUtils.isEmpty(getText(birthNumberInput))
                && !isUppercaseCertNo(getText(birthNumberInput))) {
            showToast("请输入合法出生证号");
        }
        // 校验手机号
        else if (TextUtils.isEmpty(getText(phoneInput))) {
            showToast("请输入手机号码");
        } else if (!InputChecker.isValidPhone(getText(phoneInput))) {
            showToast("请输入合法手机号码");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Trims surrounding whitespace, so a field holding only spaces counts as empty in the checks
     * and is stored trimmed.
     */
    private String getText(EditText input) {
        return input.getText().toString().trim();
    }

    /**
     * Matches exactly one lowercase ASCII letter followed by nine digits, such as b123456789. Any
     * other length fails.
     */
    private boolean isLowercaseCertNo(String certNo) {
        String check = "^[a-z]\\d{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(certNo);
        return matcher.matches();
    }

    /**
     * The accepted birth number shape is one uppercase letter and nine digits, such as B123456789.
     * Input like B12345678 or ten digits fails.
     */
    private boolean isUppercaseCertNo(String certNo) {
        String check = "^[A-Z]\\d{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(certNo);
        return matcher.matches();
    }

    private void showToast(String msg) {
        DialogUtils.showToast(PersonalInfoActivity.this, msg);
    }

    /**
     * After validation, copies the trimmed fields into the reservation and fixes the card type to
     * "1". It then calls the API that matches type, with a loading dialog shown in onStart and
     * dismissed in onFinish. When type is neither 1 nor 2, nothing is sent after the fields are
     * copied.
     */
    private void bindSubmit() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (validateForm()) {
                    reservation.setUserName(getText(nameInput));
                    reservation.setUserCardId(getText(idCardInput));
                    reservation.setUserPhone(getText(phoneInput));
                    // An empty birth number field is stored as an empty string.
                    reservation.setBirthNo(getText(birthNumberInput));
                    reservation.setUserCardType("1");

                    // Uses childService, which initData created only for type 2.
                    if (type == 2) {
                        childService.createReservation(reservation, new RequestCallback<ReservationSuccessItem>() {

                            @Override
                            public void onSuccess(ReservationSuccessItem item) {
                                super.onSuccess(item);

                                // Converts the reservation reply into the shape QRCodeActivity
                                // reads from its "info" extra.
                                SubscribeItem subscribeItem = item.toSubscribeItem();
                                Intent intent = new Intent(PersonalInfoActivity.this, QRCodeActivity.class);
                                intent.putExtra("info", subscribeItem);
                                intent.putExtra("type", type);
                                startActivity(intent);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                DialogUtils.showLoading(PersonalInfoActivity.this, "正在预约");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DialogUtils.dismissLoading(PersonalInfoActivity.this);
                            }

                        });
                    } else if (type == 1) {
                        // Uses vaccineService, which initData created only for type 1.
                        vaccineService.createVaccinationReservation(reservation, new RequestCallback<ReservationSuccessItem>() {
                            @Override
                            public void onSuccess(ReservationSuccessItem item) {
                                super.onSuccess(item);

                                SubscribeItem subscribeItem = item.toSubscribeItem();
                                Intent intent = new Intent(PersonalInfoActivity.this, QRCodeActivity.class);
                                intent.putExtra("info", subscribeItem);
                                intent.putExtra("type", type);
                                startActivity(intent);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                DialogUtils.showLoading(PersonalInfoActivity.this, "正在预约");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DialogUtils.dismissLoading(PersonalInfoActivity.this);
                            }

                        });
                    }

                }
            }
        });
    }

    /**
     * Closes the screen at once if no reservation arrived. Otherwise it shows the date and a
     * start-end window, for example 08:00 and 09:00 become "08:00-09:00".
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (reservation == null) {
            showToast("预约信息为空");
            finish();
        } else {
            dateView.setText(reservation.getScheduleDate());
            timeView.setText(reservation.getStartTime() + "-" + reservation.getEndTime());
            // Prefills the phone with the logged-in account, which the user can still edit before
            // validation.
            phoneInput.setText(AccountManager.getInstance().getUser().account);

            if (type == 1) {
                // Only the API matching type is created.
                vaccineService = new ReservationApi();
            } else if (type == 2) {
                childService = new PhysicalExamApi();
            }
        }
    }

    /**
     * For any type other than 1, 2 or 3, the title keeps whatever BaseActivity set.
     */
    @Override
    protected void initTitle() {
        super.initTitle();

        if (type == 1) {
            titleBar.setTitle("接种人信息");

        } else if (type == 2) {
            titleBar.setTitle("儿童保健");

        } else if (type == 3) {
            titleBar.setTitle("孕妇预约");

        }

    }

    /**
     * Reads the extras that initView, initTitle and initData branch on.
     */
    @Override
    protected void readIntent() {
        super.readIntent();

        reservation = (ReservationItem) getIntent().getSerializableExtra("info");
        type = getIntent().getIntExtra("type", 1);
    }

    /**
     * Inflates the layout and finds every view before bindSubmit, which needs submitButton.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_info);
        nameInput = (EditText) findViewById(R.id.et_name);
        nameLabel = (TextView) findViewById(R.id.tv_name);
        idCardInput = (EditText) findViewById(R.id.et_idcard);
        idCardLabel = (TextView) findViewById(R.id.tv_idcard);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time_frame);
        submitButton = (Button) findViewById(R.id.btn_commit);
        birthNumberInput = (EditText) findViewById(R.id.et_birth_number);
        birthNumberLayout = (LinearLayout) findViewById(R.id.ll_birth_number);

        // For type 3 the birth number row is hidden, so its field stays empty and the birth number
        // checks in validateForm are skipped.
        if (type == 3) {
            nameLabel.setText("姓名");
            idCardLabel.setText("身份证号");
            birthNumberLayout.setVisibility(View.GONE);
        }

        bindSubmit();
    }

}
