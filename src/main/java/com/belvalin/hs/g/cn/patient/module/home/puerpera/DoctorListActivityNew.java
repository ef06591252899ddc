/*
 * Lists the doctors of a chosen hospital for the user to pick from, and returns the picked
 * doctor's id to the caller. The hospital arrives as a HospitalItem in the "hospital_data" extra;
 * its name and address fill the header, and its id scopes every doctor request. Tapping the switch
 * button opens MapActivity. When that screen reports back with a new hospital, onActivityResult
 * replaces hospitalItem and hospitalId, repaints the header and reloads from the first page.
 * Paging works through loadDoctors, which feeds each page into the shared DoctorListData backing
 * the adapter.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.GravidaApi;
import com.belvalin.hs.g.cn.patient.entity.DoctorListData;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.module.MapActivity;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.HashMap;

/**
 * 填充头部医院名称和位置（正在签约医院），点击切换医院按钮打开地图选择器
 */
public class DoctorListActivityNew extends BaseActivity {

    private DoctorListData doctorListData;

    private GravidaApi api;

    /**
     * Copied from hospitalItem and replaced along with it when a new hospital is chosen;
     * loadDoctors reads it at request time, so retries and later pages use the current hospital.
     */
    private String hospitalId;

    private PullToRefreshView refreshView;

    private BaseRecyclerView recyclerView;
    private RegisterDoctorListAdapter adapter;
    private HospitalItem hospitalItem;

    @Override
    protected void initData(Bundle savedInstanceState) {
        doctorListData = new DoctorListData();
        api = new GravidaApi();

        // The "hospital_data" extra must be present, since its id is read at once. The header
        // TextViews are also looked up here, so initView must already have set the layout.
        hospitalItem = (HospitalItem) getIntent().getSerializableExtra("hospital_data");
        hospitalId = hospitalItem.getHospitalId();

        ((TextView) findViewById(R.id.tv_hospital_name)).setText(hospitalItem.getHospitalName());
        ((TextView) findViewById(R.id.tv_hospital_location)).setText(hospitalItem.getHospitalAddress());


        loadDoctors(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_list_new);
        titleBar.setTitle("医生列表");

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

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

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // position indexes the accumulated list in doctorListData, the same list the
                // adapter last received, so the tapped row and the returned id line up. Result
                // code 250 is also the code this screen's own onActivityResult expects from the
                // map picker.
                setResult(250, new Intent().putExtra("extra_doctor_id", doctorListData.getList().get(position).id));
                finish();
            }
        });
        findViewById(R.id.tv_all_hospital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 67 is matched in onActivityResult to route the picker's reply back
                // here.
                startActivityForResult(new Intent(DoctorListActivityNew.this, MapActivity.class).putExtra("enterType", "homeDoctor_sign"), 67);
            }
        });
    }

    // state: 0 首次加载, 1 下拉刷新, 2 加载更多
    private void loadDoctors(final int state) {
        HashMap moreParam = null;
        if (state == 2) {
            // Only a load-more passes the saved paging parameters; the other states start from the
            // first page.
            moreParam = doctorListData.more_params;
        }
        api.listHospitalDoctorsFiltered(hospitalId, moreParam, new PagedApiCallback<DoctorListData>(refreshView, state) {
            @Override
            public void onSuccess(DoctorListData data) {
                super.onSuccess(data);
                doctorListData.refresh(state, data);
                if (doctorListData.isListEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    if (adapter == null) {
                        // Created once; later loads only call setItems on it.
                        adapter = new RegisterDoctorListAdapter(DoctorListActivityNew.this, doctorListData.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setItems(doctorListData.getList());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (state == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Updated after every request so the footer stops offering more after the last
                // page.
                refreshView.setLoadMoreEnable(doctorListData.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // Retries with the same state and the current hospitalId.
                loadDoctors(state);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including the standard cancel when the user backs out of the
        // picker, leaves the current hospital and list untouched.
        if (250 == resultCode) {
            switch (requestCode) {
                case 67://当选择医院后刷新当前界面的顶部医院信息和医生列表
                    // Expects the picked HospitalItem under the "hospital" key.
                    hospitalItem = (HospitalItem) data.getSerializableExtra("hospital");
                    hospitalId = hospitalItem.getHospitalId();


                    ((TextView) findViewById(R.id.tv_hospital_name)).setText(hospitalItem.getHospitalName());
                    ((TextView) findViewById(R.id.tv_hospital_location)).setText(hospitalItem.getHospitalAddress());

                    // State 0 sends no paging parameters, so the new hospital's list starts from
                    // its first page.
                    loadDoctors(0);

                    break;
                default:
                    break;
            }
        }
    }
}
