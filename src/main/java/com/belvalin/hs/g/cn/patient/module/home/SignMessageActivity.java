/*
 * Collects the patient's signing details (name, ID card, insurance card type and number, phone and
 * home address), checks them, and passes a SignMessageItem to SignSubmitActivity along with the
 * hospital and doctor id it received. initView inflates the layout, creates the card-type wheel
 * and binds the clicks. initData then fills the wheel from ClientConfig and pre-fills the name and
 * ID card for a verified account. The address is picked in SignHomeAddressActivity and comes back
 * through onActivityResult under request code 1.
 */
package com.belvalin.hs.g.cn.patient.module.home;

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
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.ClientConfig;
import com.belvalin.hs.g.cn.patient.entity.LiveAddressItem;
import com.belvalin.hs.g.cn.patient.entity.SignMessageItem;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.cn.patient.util.IdCardValidator;
import com.belvalin.hs.cn.patient.util.PhoneValidator;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SignMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initView and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed does not clear a newer one that has already replaced it.
     */
    public static SignMessageActivity instance = null;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText mobileEdit;

    private WheelView<SimpleCodeValueItem> cardTypeWheel;
    private LinearLayout cardTypeLayout;
    private TextView cardTypeText;
    private EditText cardNumberEdit;

    private TextView addressText;

    private Button nextButton;

    private SignMessageItem signMessage;

    private LiveAddressItem liveAddress;

    private ClientConfig clientConfig;

    private HospitalItem hospital;
    private String doctorId;

    /**
     * Replaced in initData by the list from ClientConfig. The wheel listener indexes into this
     * list, so the wheel and the list must hold the same items in the same order.
     */
    private List<SimpleCodeValueItem> cardTypes = new ArrayList<>();

    /**
     * Uses clientConfig and the view fields set in initView, so initView must have run first.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        User user = AccountManager.getInstance().getUser();
        signMessage = new SignMessageItem();
        hospital = (HospitalItem) getIntent().getSerializableExtra("extra_hospital_info");
        doctorId = getIntent().getStringExtra("extra_doctor_id");
        cardTypes = clientConfig.getInsuranceTypes();
        cardTypeWheel.setItems((ArrayList) cardTypes);
        cardTypeWheel.setCyclic(false);
        // For a verified account both the text and the tag hold the account values.
        // fillSignMessage sends the tags, so edits to these two fields are not sent in that case.
        if (AccountManager.getInstance().isVerified()) {
            nameEdit.setText(user.name);
            nameEdit.setTag(user.name);
            idCardEdit.setText(user.personcard);
            idCardEdit.setTag(user.personcard);
        }
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_id_card);
        mobileEdit = (EditText) findViewById(R.id.et_mobile_phone);

        cardTypeLayout = (LinearLayout) findViewById(R.id.ll_card_type);
        cardTypeText = (TextView) findViewById(R.id.txt_card_type);

        cardNumberEdit = (EditText) findViewById(R.id.et_card);
        addressText = (TextView) findViewById(R.id.txt_address);
        nextButton = (Button) findViewById(R.id.btn_next_sign_message);

        cardTypeWheel = new WheelView<>(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("签约信息");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sign_message);

        instance = this;
        clientConfig = ClientConfig.getInstance();
        initViews();
        bindClicks();
    }

    private void bindClicks() {
        cardTypeLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cardTypeWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                // The text is what the user sees; the code in the tag is what validation and
                // fillSignMessage read as the card kind.
                cardTypeText.setText(cardTypes.get(index).getText());
                cardTypeText.setTag(cardTypes.get(index).getCode());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_card_type:
                DialogUtils.hideSoftInput(this);
                cardTypeWheel.show();
                break;
            case R.id.txt_address:
                // Passes the current address in so the address page opens pre-filled; request code
                // 1 matches the case in onActivityResult.
                startActivityForResult(new Intent(SignMessageActivity.this, SignHomeAddressActivity.class).putExtra("address_info", liveAddress), 1);

                break;
            case R.id.btn_next_sign_message: {
                if (isInputValid()) {
                    fillSignMessage();
                    startActivity(new Intent(SignMessageActivity.this, SignSubmitActivity.class)
                            .putExtra("extra_hospital_info", hospital)
                            .putExtra("extra_doctor_id", doctorId)
                            .putExtra("signMessageItem", signMessage));
                }
            }
            break;
        }
    }

    /**
     * Checks the fields in screen order, shows the message for the first problem and stops there;
     * returns true only when every check passes.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            showToast("请填写姓名");
            return false;
        }
        if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
            showToast("请输入身份证号码");
            return false;
        }
        if (!TextUtils.isEmpty(idCardEdit.getText().toString())
                && !IdCardValidator.isValid(idCardEdit.getText().toString())) {
            showToast("请输入正确的身份证号码");
            return false;
        }
        //验证卡号；
        String cardType = (String) cardTypeText.getTag();
        if (TextUtils.isEmpty(cardType)) {
            showToast("请选择就诊人卡类型");
            return false;
        }
        String cardNumber = cardNumberEdit.getText().toString();
        // The number format depends on the card type, and ClientConfig holds a separate check for
        // medical and for social insurance. Other types accept any number, including an empty one.
        if (clientConfig.isMedicalInsurance(cardType) && !clientConfig.isValidNumericCode(cardNumber)) {
            showToast("请输入正确的医保卡号");
            return false;
        }
        if (clientConfig.isSocialInsurance(cardType) && !clientConfig.isValidCardNo(cardNumber)) {
            showToast("请输入正确的社保卡号");
            return false;
        }
        if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
            showToast("请输入手机号码");
            return false;
        }
        // A number passes if it matches either the mobile pattern or the landline pattern.
        if (!TextUtils.isEmpty(mobileEdit.getText().toString())
                && !PhoneValidator.isMobileNumber(mobileEdit.getText().toString())
                && !PhoneValidator.isLandlineNumber(mobileEdit.getText().toString())) {
            showToast("请输入正确的8位或11位手机号");
            return false;
        }
        // The address text is set only in onActivityResult, at the same time as liveAddress, so
        // passing this check means fillSignMessage can read liveAddress.
        if (TextUtils.isEmpty(addressText.getText().toString())) {
            showToast("请填写家庭地址");
            return false;
        }
        return true;
    }

    private void fillSignMessage() {
        // A verified account sends the values that initData stored in the tags, not whatever is
        // typed now.
        if (AccountManager.getInstance().isVerified()) {
            signMessage.setName((String) nameEdit.getTag());
            signMessage.setPersoncard((String) idCardEdit.getTag());
        } else {
            signMessage.setName(nameEdit.getText().toString());
            signMessage.setPersoncard(idCardEdit.getText().toString());
        }
        signMessage.setCardKind((String) cardTypeText.getTag());
        signMessage.setCardId(cardNumberEdit.getText().toString());
        signMessage.setMobilePhone(mobileEdit.getText().toString());
        signMessage.setAddressProvince(liveAddress.province);
        signMessage.setAddressCity(liveAddress.city);
        signMessage.setAddressCounty(liveAddress.area);
        signMessage.setAddressTown(liveAddress.street);
        signMessage.setAddressCommittee(liveAddress.village);
        signMessage.setAddressOther(liveAddress.detailAddress);
    }

    private void showToast(String message) {
        DialogUtils.showMessage(this, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1 is handled; a cancelled address page leaves the previous
        // address and its text unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (data.getExtras().getSerializable("address_info") != null) {
                            liveAddress = (LiveAddressItem) data.getExtras().getSerializable("address_info");
                            // Joins all six parts with no separator between them for display.
                            addressText.setText(liveAddress.province + liveAddress.city + liveAddress.area + liveAddress.street + liveAddress.village + liveAddress.detailAddress);
                        }
                        break;
                }
                break;
        }
    }
}
