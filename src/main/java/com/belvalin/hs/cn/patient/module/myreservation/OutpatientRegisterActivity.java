/*
 * Lists the user's outpatient registration reservations with pull-to-refresh and lets the user
 * cancel one after confirmation. initView binds the views and the header pull, and initData, which
 * needs recyclerView from initView, sets up the API client, the OrderListAdapter with its cancel
 * listener, and the first load. Unlike the other reservation screens, a successful cancel here
 * reloads the whole list from listReservations instead of removing the item locally, and rows have
 * no item-click handler.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import android.os.Bundle;
import android.view.View;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.cn.patient.api.HealthCareApi;
import com.belvalin.hs.g.cn.patient.entity.OrderInfoItem;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊挂号预约
 */

public class OutpatientRegisterActivity extends BaseActivity  {

    private PullToRefreshView refreshLayout;

    private BaseRecyclerView recyclerView;

    private OrderListAdapter adapter;

    /**
     * Handed to the adapter at construction and only cleared and refilled in place, never
     * reassigned.
     */
    private List<OrderInfoItem> registrations = new ArrayList<>();



    private HealthCareApi service;

    // 取消预约
    private void cancelRegistration(final OrderInfoItem item) {
        if (item == null)
            return;
        // The order id from the item is what the server cancels; nothing local changes if the call
        // fails.
        service.cancelReservation(item.getOrderId(), new ActivityCallback(this){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                //当取消预约之后，再次拉取用户预约列表
                loadRegistrations(0);
            }
        });
    }

    // 获取门诊挂号预约
    private void loadRegistrations(final int action){
        // The action goes to PagedApiCallback as given: 0 for the first load, reloads and
        // post-cancel refresh, 1 for a header pull.
        service.listReservations(null, new PagedApiCallback<OrderInfoItem>(this, action) {

            @Override
            public void onSuccess(List<OrderInfoItem> list) {
                super.onSuccess(list);
                // 接口放回数据为空
                if (list == null || list.isEmpty()) {
                    // A null or empty result leaves registrations untouched, so its previous rows
                    // stay in the list.
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // Clear then addAll swaps in the returned page whole, since load-more is off.
                    registrations.clear();
                    registrations.addAll(list);
                    adapter.refresh();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Completes the pull view's refresh after the request.
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();
                // 请求失败后重新加载
                loadRegistrations(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        service = new HealthCareApi();
        adapter = new OrderListAdapter(this, registrations);
        // The row's cancel only opens a 是/否 dialog; cancelRegistration runs only on 是.
        adapter.setListener(new ItemCancelListener<OrderInfoItem>(){
            @Override
            public void onCancel(final OrderInfoItem item) {
                DialogHelper.showConfirmDialog(OutpatientRegisterActivity.this, "是否取消当前预约", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRegistration(item);
                    }
                }, "否", null);
            }
        });
        recyclerView.setAdapter(adapter);
        loadRegistrations(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reservation);
        titleBar.setTitle("门诊挂号预约");

        refreshLayout = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.reservation);

        refreshLayout.setLoadMoreEnable(false);
        // 不需要加载更多

        refreshLayout.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads with action 1.
                loadRegistrations(1);
            }
        });
    }
}
