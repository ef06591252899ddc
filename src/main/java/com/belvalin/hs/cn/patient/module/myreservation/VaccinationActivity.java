/*
 * Shows the user's vaccination reservations in a pull-to-refresh list, opens a tapped one in
 * QRCodeActivity and cancels one after confirmation. initView finds the views and sets the
 * row-click and header-pull listeners. initData creates the API client and
 * ReservationCancelAdapter and triggers the first load, relying on recyclerView already being set
 * by initView. loadReservations fills the reservations list from listVaccinations. A confirmed
 * cancel calls cancelReservation, which removes the item locally and, when the list becomes empty,
 * shows an empty view whose click reloads.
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
import com.belvalin.hs.g.cn.patient.entity.api.ReservationSuccessItem;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.QRCodeActivity;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗接种预约
 * @see ReservationSuccessItem
 */
public class VaccinationActivity extends BaseActivity {

    private PullToRefreshView refreshLayout;

    private BaseRecyclerView recyclerView;

    private ReservationCancelAdapter adapter;

    /**
     * The adapter is given this same list object; the code only mutates it in place and never
     * reassigns it, which keeps the two aligned.
     */
    private List<ReservationSuccessItem> reservations = new ArrayList<>();     //保存预约信息



    private HealthCareApi service;

    // 取消预约
    private void cancelReservation(final ReservationSuccessItem reservation) {
        if (reservation == null)
            return;
        // getOrderId keys the server cancel; the local list changes only on success, so a failed
        // cancel leaves the row shown.
        service.cancelReservation(reservation.getOrderId(), new ActivityCallback(this){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // remove(Object) deletes the first element equal to the cancelled item, and
                // refresh redraws the rows from what remains.
                reservations.remove(reservation);
                adapter.refresh();
                // 如果取消预约之后列表为空
                if (reservations.isEmpty()) {
                    // Clicking the empty view reloads with action 0, as the first load does.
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

    // 获取疫苗接种预约
    private void loadReservations(final int action){
        // The action is forwarded unchanged to PagedApiCallback: 0 from initData, onReload and the
        // empty view, 1 from a header pull.
        service.listVaccinations(null, new PagedApiCallback<ReservationSuccessItem>(this, action) {

            @Override
            public void onSuccess(List<ReservationSuccessItem> list) {
                super.onSuccess(list);
                // 接口放回数据为空
                if (list == null || list.isEmpty()) {
                    // A null or empty result does not clear reservations, so the previous rows
                    // remain.
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // Clear and addAll replace the list with the one returned page, since
                    // load-more is disabled.
                    reservations.clear();
                    reservations.addAll(list);
                    adapter.refresh();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Finishes the pull view's refresh after each request.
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
        adapter = new ReservationCancelAdapter(this, reservations);
        // The row's cancel only opens the 是/否 dialog; cancelReservation runs only on 是, and 否 gets
        // a null listener.
        adapter.setListener(new ItemCancelListener<ReservationSuccessItem>(){
            @Override
            public void onCancel(final ReservationSuccessItem reservation) {
                DialogHelper.showConfirmDialog(VaccinationActivity.this, "是否取消当前预约", "是", new View.OnClickListener() {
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
        titleBar.setTitle("疫苗接种预约");

        refreshLayout = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.reservation);

        refreshLayout.setLoadMoreEnable(false);
        // 不需要加载更多

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener(){
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // position indexes reservations directly and must match the adapter's order. The
                // type extra is 1 here, while the physical and maternal screens pass 2 and 3 to
                // the same QRCodeActivity.
                startActivity(new Intent(VaccinationActivity.this, QRCodeActivity.class)
                        .putExtra("info", reservations.get(position).toSubscribeItem())
                        .putExtra("type", 1).putExtra("extra_back_to_main", false));
            }
        });

        refreshLayout.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads with action 1.
                loadReservations(1);
            }
        });
    }
}
