/*
 * Lists one hospital department's doctors for expert-clinic booking and opens the schedule screen
 * for the tapped doctor. readIntent reads the hospital, department code and name, and visit type.
 * initData closes the screen with a toast if the hospital, department code or visit type is
 * missing, and otherwise makes the first load. Each non-empty response replaces the whole list.
 * The tapped doctor is forwarded with the hospital and department data under the keys the schedule
 * screen reads.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalApi;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家门诊 - 选取门诊医生的界面
 *
 */
public class ExpertClinicDoctorListActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private BaseRecyclerView doctorRecyclerView;
    private DoctorAdapter doctorAdapter;
    private HospitalApi registerService;
    private RegisterHospitalItem hospitalInfo;
    private String deptCode, orderNumType, deptName;
    /**
     * Looked up by click position; replaced only by a non-empty response, together with the
     * adapter's items.
     */
    private List<RegisterDoctorItem> doctors = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Checks run in order and the first missing value toasts and returns, so the API object is
        // never created and no request is sent.
        if (hospitalInfo == null) {
            DialogUtils.showToast(this, "医院信息缺失 !");
            finish();
            return;
        }

        if (TextUtils.isEmpty(deptCode)) {
            DialogUtils.showToast(this, "科室代码缺失 !");
            finish();
            return;
        }

        if (TextUtils.isEmpty(orderNumType)) {
            DialogUtils.showToast(this, "门诊类型缺失 !");
            finish();
            return;
        }
        registerService = new HospitalApi();
        loadDoctors(0);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        if (TextUtils.isEmpty(deptName)) {
            titleBar.setTitle("医生列表");
        } else {
            titleBar.setTitle(deptName + "医生列表");
        }

    }

    @Override
    protected void readIntent() {
        super.readIntent();
        // Extras here use the keys hospital_info, deptcode and deptname; they are passed on below
        // under hospitalInfo, deptCode and deptName.
        hospitalInfo = (RegisterHospitalItem) getIntent().getExtras().getSerializable("hospital_info");
        deptCode = getIntent().getStringExtra("deptcode");
        orderNumType = getIntent().getStringExtra("orderNumType");
        deptName = getIntent().getStringExtra("deptname");

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_expert_clinic_doctor_list);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        doctorRecyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        setupListeners();
    }

    /**
     * page is 0 for the first load, 1 for a header pull and 2 for a footer pull; it goes only to
     * the callback, not to listDoctors, so every call requests the same list.
     */
    private void loadDoctors(final int page) {
        registerService.listDoctors(hospitalInfo.getHospitalId(), deptCode, orderNumType, new PagedApiCallback<RegisterDoctorItem>(refreshView, page) {
            @Override
            public void onSuccess(List<RegisterDoctorItem> result) {
                super.onSuccess(result);
                // An empty response shows the empty state but leaves doctors and the adapter
                // untouched.
                if (result.size() == 0) {
                    showEmpty(true);
                } else {
                    doctors = result;
                    if (doctorAdapter == null) {
                        doctorAdapter = new DoctorAdapter(ExpertClinicDoctorListActivity.this, result);
                        doctorRecyclerView.setAdapter(doctorAdapter);
                    } else {
                        doctorAdapter.setItems(result);
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the footer indicator after a footer pull and the header indicator
                // otherwise; load-more is switched off after every load.
                if (page == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }

                refreshView.setLoadMoreEnable(false);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retries with the same page value that failed.
                loadDoctors(page);
            }
        });
    }

    private void setupListeners() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadDoctors(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadDoctors(2);
            }
        });

        doctorRecyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {
                // Opens the schedule screen in expert mode with the chosen doctor, so it shows the
                // doctor header and sends that doctor's id.
                if (doctors.get(position) != null) {
                    // 页面跳转至 DoctorOrderActivityNew
                    Intent intent = new Intent(ExpertClinicDoctorListActivity.this, DoctorOrderActivityNew.class);
                    intent.putExtra("enterType", "expertClinic");
                    intent.putExtra("doctorInfo", doctors.get(position));
                    intent.putExtra("hospitalInfo", hospitalInfo);
                    intent.putExtra("orderNumType", orderNumType);
                    intent.putExtra("deptName", deptName);
                    intent.putExtra("deptCode", deptCode);
                    startActivity(intent);
                }

            }
        });

    }
}
