/*
 * Shows the user's maternal record-card reservations in a pull-to-refresh list, opens a tapped one
 * in QRCodeActivity and cancels one after confirmation. initView finds the views and sets the
 * click and pull listeners. initData creates the API client and the adapter and starts the first
 * load, and it needs recyclerView to be set already by initView. loadReservations fills the
 * reservations list from listAppointments. A cancel tap in the adapter opens a confirm dialog, and
 * on 是 cancelReservation removes the item from the list locally.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.cn.patient.api.HealthCareApi;
import com.belvalin.hs.g.cn.patient.entity.PuerperaReservationInfo;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.QRCodeActivity;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 孕产妇建档卡预约
 * @see PuerperaReservationInfo
 */
public class MaternalActivity extends BaseActivity {

    private PullToRefreshView refreshLayout;

    private BaseRecyclerView recyclerView;

    private ReservationAdapter adapter;

    /**
     * The same list object is handed to the adapter and is only cleared, filled or shrunk in
     * place, never reassigned; keep it that way when changing the load or cancel code.
     */
    private List<PuerperaReservationInfo> reservations = new ArrayList<>();     //保存预约信息



    private HealthCareApi service;

    // 取消预约
    private void cancelReservation(final PuerperaReservationInfo reservation) {
        if (reservation == null)
            return;
        // The reservation's no field identifies it to the server, and the local list changes only
        // inside onSuccess, so a failed cancel leaves the row in place.
        service.cancelReservation(reservation.no, new ActivityCallback(this){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // List.remove(Object) drops the first element equal to the cancelled reservation,
                // then refresh redraws the rows from the shortened list.
                reservations.remove(reservation);
                adapter.refresh();
                // 如果取消预约之后列表为空
                if (reservations.isEmpty()) {
                    // The empty view's click handler reloads with action 0, the same action
                    // initData uses for the first load.
                    DialogUtils.showEmptyView((ViewGroup)getContentView(), "", new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            loadReservations(0);
                        }
                    });
                }
            }
        });
    }

    // 获取孕产妇建档预约
    private void loadReservations(final int action){
        // The action is passed unchanged to PagedApiCallback: initData, onReload and the empty
        // view use 0, and the header pull uses 1.
        service.listAppointments(null, new PagedApiCallback<PuerperaReservationInfo>(this, action) {

            @Override
            public void onSuccess(List<PuerperaReservationInfo> list) {
                super.onSuccess(list);
                // 接口放回数据为空
                if (list == null || list.isEmpty()) {
                    // A null or empty result does not clear reservations, so the list and adapter
                    // keep whatever they held before.
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // Clear and then addAll replace the whole contents with the returned page,
                    // since load-more is switched off and there is only ever one page.
                    reservations.clear();
                    reservations.addAll(list);
                    adapter.refresh();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh state of the pull view; a header pull that started a load would
                // otherwise not be completed here.
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();
                // 请求失败后重新加载
                loadReservations(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        service = new HealthCareApi();
        adapter = new ReservationAdapter(this, reservations);
        // Cancelling is a two-step action: the row only raises this listener, and the request is
        // sent only when 是 is tapped; 否 gets a null listener.
        adapter.setCancelListener(new ItemCancelListener<PuerperaReservationInfo>(){
            @Override
            public void onCancel(final PuerperaReservationInfo reservation) {
                DialogHelper.showConfirmDialog(MaternalActivity.this, "是否取消当前预约", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelReservation(reservation);
                    }
                }, "否", null);
            }
        });
        recyclerView.setAdapter(adapter);
        loadReservations(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reservation);
        titleBar.setTitle("孕产妇建卡预约");

        refreshLayout = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.reservation);

        refreshLayout.setLoadMoreEnable(false);
        // 不需要加载更多

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener(){
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The position indexes reservations directly, so it must match the order the
                // adapter shows. The type extra is 3 here, while the vaccination and physical
                // screens pass 1 and 2 to the same QRCodeActivity.
                startActivity(new Intent(MaternalActivity.this, QRCodeActivity.class)
                        .putExtra("info", reservations.get(position).toSubscribeItem())
                        .putExtra("type", 3).putExtra("extra_back_to_main", false));
            }
        });

        refreshLayout.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads with action 1 instead of the 0 used for other loads.
                loadReservations(1);
            }
        });
    }
}
