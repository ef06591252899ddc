/*
 * Collects a three-level hospital choice for a family-doctor signing request and submits it.
 * initData writes to mFirstText, so initView must run first: it inflates the layout, takes the
 * shared ClientConfig, builds the views and binds the clicks. Tapping a level row fetches that
 * level's list with code 01, 02 or 03 and shows a wheel; a selection writes the hospital name into
 * the row's text and its id into the row's tag. Submit checks that all three texts are filled,
 * copies the tags and doctor id into the sign message, asks for confirmation, then posts the
 * request.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.ClientConfig;
import com.belvalin.hs.g.cn.patient.entity.SignAddressListData;
import com.belvalin.hs.g.cn.patient.entity.SignMessageItem;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.entity.event.SignSubmitEvent;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SignSubmitActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mFirstLayout, mSecondLayout, mThirdLayout;

    /**
     * The text views hold the chosen hospital names. Their tags hold the matching hospital ids,
     * which fillSignMessage reads when building the request.
     */
    private TextView mFirstText, mSecondText, mThirdText;
    private Button mSubmitBtn;
    private ClientConfig signService;
    /**
     * One wheel picker per level, created in initViews and filled again each time its row is
     * tapped.
     */
    private WheelView mFirstWheelView, mSecondWheelView, mThirdWheelView;
    /**
     * Read from the intent and sent in the sign message as the family-doctor id.
     */
    private String doctorId;
    private SignMessageItem signMessage;
    private HospitalItem hospital;

    @Override
    protected void initData(Bundle bundle) {
        signMessage = new SignMessageItem();
        // The hospital extra's name and id fill the first level, so the user can submit without
        // opening the first picker.
        hospital = (HospitalItem) getIntent().getSerializableExtra("extra_hospital_info");
        doctorId = getIntent().getStringExtra("extra_doctor_id");
        signMessage = (SignMessageItem) getIntent().getSerializableExtra("signMessageItem");
        mFirstText.setText(hospital.getHospitalName());
        mFirstText.setTag(hospital.getHospitalId());
    }

    private void bindClicks() {
        mFirstLayout.setOnClickListener(this);
        mSecondLayout.setOnClickListener(this);
        mThirdLayout.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("签约信息");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sign_submet);
        signService = ClientConfig.getInstance();
        initViews();
        bindClicks();
    }

    /**
     * Checks the first, second and third levels in that order and shows a toast only for the first
     * empty one. It returns true only when all three have text.
     */
    private boolean isInputValid() {
        boolean valid = false;
        if (TextUtils.isEmpty(mFirstText.getText().toString())) showToast("请选择一级医院");
        else if (TextUtils.isEmpty(mSecondText.getText().toString())) showToast("请选择二级医院");
        else if (TextUtils.isEmpty(mThirdText.getText().toString())) showToast("请选择三级医院");
        else valid = true;
        return valid;
    }



    private void submitSign() {
        new ClientConfig().submitSignature(signMessage, new RequestCallback<String>() {
            @Override
            public void onSuccess(String entity) {
                super.onSuccess(entity);
                // An empty response leaves the stored sign status unchanged. The event is posted
                // either way, so HomeFragment updates its scan icon.
                if (!TextUtils.isEmpty(entity)) {
                    AccountManager.getInstance().updateSignStatus(entity);
                }
                EventBus.getDefault().post(new SignSubmitEvent());
                finish();
                // Close the earlier screens of the signing flow as well.
                if (SignMessageActivity.instance != null) SignMessageActivity.instance.finish();
                // Each earlier screen is reached through its static instance and is finished only
                // when that instance is set.
                if (DoctorsSignActivity.instance != null) DoctorsSignActivity.instance.finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog shown here is dismissed in onFinish.
                DialogUtils.showLoading(SignSubmitActivity.this, "正在提交");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.dismissLoading(SignSubmitActivity.this);
            }
        });
    }

    private void fillSignMessage() {
        // Each tag is cast to String. The first level's tag comes from the intent hospital id
        // unless a wheel selection has replaced it.
        signMessage.setSignOrgid((String) mFirstText.getTag());
        signMessage.setSignOrgidLv2((String) mSecondText.getTag());
        signMessage.setSignOrgidLv3((String) mThirdText.getTag());
        signMessage.setFamId(doctorId);
    }

    private void showToast(String text) {
        DialogUtils.showToast(this, text);
    }

    private void initViews() {
        mFirstLayout = (LinearLayout) findViewById(R.id.ll_first);
        mSecondLayout = (LinearLayout) findViewById(R.id.ll_second);
        mThirdLayout = (LinearLayout) findViewById(R.id.ll_third);

        mFirstText = (TextView) findViewById(R.id.txt_first);
        mSecondText = (TextView) findViewById(R.id.txt_second);
        mThirdText = (TextView) findViewById(R.id.txt_third);

        mSubmitBtn = (Button) findViewById(R.id.btn_sign_submit);

        // The wheels are built in code rather than taken from the layout; each is shown on demand
        // from its row's click.
        mFirstWheelView = new WheelView<>(this);
        mSecondWheelView = new WheelView<>(this);
        mThirdWheelView = new WheelView<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_first:
                DialogUtils.hideSoftInput(this);
                // Code 01 requests first-level hospitals. Errors are not shown as toasts, so a
                // failed request leaves the row unchanged.
                signService.getHospitalLevel("01", new RequestCallback<SignAddressListData>() {
                    @Override
                    public void onSuccess(final List<SignAddressListData> entity) {
                        super.onSuccess(entity);
                        ArrayList<String> list = new ArrayList<>();
                        // The list is built in response order, so a wheel position is also an
                        // index into entity. With an empty response the loop body never runs, no
                        // items or listener are set in this call, and the wheel is still shown.
                        for (int i = 0; i < entity.size(); i++) {
                            list.add(entity.get(i).hospitalName);
                            mFirstWheelView.setItems(list);
                            mFirstWheelView.setCyclic(false);
                            mFirstWheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int index, int option2, int option3) {
                                    mFirstText.setText(entity.get(index).hospitalName);
                                    mFirstText.setTag(entity.get(index).hospitalId);
                                }
                            });
                        }
                        mFirstWheelView.show();

                    }

                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }
                });
                break;
            case R.id.ll_second:
                DialogUtils.hideSoftInput(this);
                // Same flow as the first level, with code 02, writing to the second row.
                signService.getHospitalLevel("02", new RequestCallback<SignAddressListData>() {
                    @Override
                    public void onSuccess(final List<SignAddressListData> entity) {
                        super.onSuccess(entity);
                        final ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < entity.size(); i++) {
                            list.add(entity.get(i).hospitalName);
                            mSecondWheelView.setItems(list);
                            mSecondWheelView.setCyclic(false);
                            mSecondWheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int index, int option2, int option3) {
                                    mSecondText.setText(entity.get(index).hospitalName);
                                    mSecondText.setTag(entity.get(index).hospitalId);
                                }
                            });
                        }
                        mSecondWheelView.show();
                    }

                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }
                });
                break;
            case R.id.ll_third:
                DialogUtils.hideSoftInput(this);
                // Same flow again, with code 03, writing to the third row.
                signService.getHospitalLevel("03", new RequestCallback<SignAddressListData>() {
                    @Override
                    public void onSuccess(final List<SignAddressListData> entity) {
                        super.onSuccess(entity);
                        final ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < entity.size(); i++) {
                            list.add(entity.get(i).hospitalName);
                            mThirdWheelView.setItems(list);
                            mThirdWheelView.setCyclic(false);
                            mThirdWheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int index, int option2, int option3) {
                                    mThirdText.setText(entity.get(index).hospitalName);
                                    mThirdText.setTag(entity.get(index).hospitalId);
                                }
                            });
                        }
                        mThirdWheelView.show();
                    }

                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }
                });
                break;
            case R.id.btn_sign_submit:
                // Nothing is sent when validation fails. fillSignMessage runs before the dialog,
                // so the message already holds the current choices when the user confirms.
                if (isInputValid()) {
                    fillSignMessage();
                    DialogUtils.showConfirmDialog(this, null, "是否要提交？", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the positive button submits; the negative one has no listener
                            // and just closes the dialog.
                            submitSign();
                        }
                    }, "否", null);
                }
                break;
        }
    }

}
