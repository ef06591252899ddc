/*
 * Shows a paged, pull-to-refresh list of the doctors of one hospital, whose id arrives as the
 * "hospital_id" intent extra. initData fetches the first page, and both refresh gestures call
 * loadDoctors. loadDoctors sends the request through GravidaApi and, on success, feeds the page
 * into the shared DoctorListData that backs the list adapter. The request callback is built with
 * refreshView, so initView must have run before initData's first load.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.GravidaApi;
import com.belvalin.hs.g.cn.patient.entity.DoctorListData;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.HashMap;

public class DoctorListActivity extends BaseActivity {

    /**
     * Holds the loaded pages across calls; loadDoctors reads its more_params for the next page and
     * its more flag to decide whether the footer may load further.
     */
    private DoctorListData doctorListData;

    private GravidaApi api;

    private String hospitalId;

    private PullToRefreshView refreshView;

    private BaseRecyclerView recyclerView;
    private DoctorListAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        doctorListData = new DoctorListData();
        api = new GravidaApi();

        hospitalId = getIntent().getStringExtra("hospital_id");

        loadDoctors(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_list);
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
            }
        });
    }

    // state: 0 首次加载, 1 下拉刷新, 2 加载更多
    private void loadDoctors(final int state) {
        // Only a load-more (state 2) sends the saved paging parameters; first loads and pull-downs
        // send null, so they ask for the list from its start.
        HashMap moreParam = null;
        if (state == 2) {
            moreParam = doctorListData.more_params;
        }
        api.listHospitalDoctorsFiltered(hospitalId, moreParam, new PagedApiCallback<DoctorListData>(refreshView, state) {
            @Override
            public void onSuccess(DoctorListData data) {
                super.onSuccess(data);
                // Passes the state along with the new page so DoctorListData can combine it with
                // what it already holds; the emptiness check and adapter update below read the
                // result.
                doctorListData.refresh(state, data);
                if (doctorListData.isListEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // The adapter is created once, on the first non-empty result; later loads only
                    // hand it the new items, so the RecyclerView keeps the same adapter.
                    if (adapter == null) {
                        adapter = new DoctorListAdapter(DoctorListActivity.this, doctorListData.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setItems(doctorListData.getList());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A load-more is ended on the footer; first loads and pull-downs both end on the
                // header.
                if (state == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Re-evaluated after every request, successful or not, so the footer stops
                // offering more once the data reports no further pages.
                refreshView.setLoadMoreEnable(doctorListData.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // Retries with the same state, so a failed load-more re-reads the current
                // more_params.
                loadDoctors(state);
            }
        });
    }
}
