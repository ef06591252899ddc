/*
 * Loads the hospital list and opens the department list for a tapped hospital that has booking
 * turned on. initData creates the API and makes the first load, and header and footer pulls reload
 * the same list. Each non-empty success replaces both the click-lookup list and the adapter items;
 * an empty response only shows the empty state.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalApi;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class HospitalListActivity extends BaseActivity {

    private BaseRecyclerView recyclerView;
    private HospitalAdapter adapter;
    private PullToRefreshView refreshView;
    private HospitalApi registerService;
    /**
     * Looked up by click position; replaced only by non-empty responses.
     */
    private List<RegisterHospitalItem> hospitals = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        registerService = new HospitalApi();
        loadHospitals(0);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("医院列表");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hospital_list);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        setupListeners();
    }

    /**
     * page records which action started the load (0 first, 1 header, 2 footer) for the callback;
     * listHospitals itself takes no page.
     */
    private void loadHospitals(final int page) {
        registerService.listHospitals(new PagedApiCallback<RegisterHospitalItem>(refreshView, page) {
            @Override
            public void onSuccess(List<RegisterHospitalItem> result) {
                super.onSuccess(result);
                if (result.size() == 0) {
                    showEmpty(true, "抱歉, 您找的信息开小差了\n请刷新或重新搜索", R.mipmap.wifi_no);
                } else {
                    hospitals = result;
                    if (adapter == null) {
                        adapter = new HospitalAdapter(HospitalListActivity.this, result);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setItems(result);
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the footer indicator after a footer pull and the header indicator
                // otherwise; load-more is disabled after every load.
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
                // A retry always reloads with page 0, whatever page failed, so a retried footer
                // pull finishes through the header branch above.
                loadHospitals(0);
            }
        });
    }

    private void setupListeners() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadHospitals(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadHospitals(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {
                // 判断医院有无开启功能
                if (hospitals.size() != 0 && hospitals.get(position) != null) {
                    // getIsOpen() must be exactly 1; any other value only shows a toast.
                    if (1 == hospitals.get(position).getIsOpen()) {
                        // 页面跳转至科室列表
                        Intent intent = new Intent(HospitalListActivity.this, DepartmentsListActivity.class);
                        // Passed under hospital_info, the same key the expert doctor list reads
                        // its hospital from.
                        intent.putExtra("hospital_info", hospitals.get(position));
                        startActivity(intent);
                    } else {
                        DialogUtils.showToast(HospitalListActivity.this, "暂未接通");
                    }
                } else {
                    DialogUtils.showToast(HospitalListActivity.this, "医院信息缺失 !");
                }

            }
        });

    }

}
