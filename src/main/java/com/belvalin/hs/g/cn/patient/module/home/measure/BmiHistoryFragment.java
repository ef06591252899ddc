/*
 * Loads BMI history from MeasureApi page by page into a pull-to-refresh list. initData triggers
 * mode 0, a header pull triggers mode 1 and a footer pull triggers mode 2. Every response is
 * merged into one BMIHistoryListResponse holding the list, the next-page parameters and the more
 * flag, and the adapter is built over that list once data exists. initData relies on refreshView
 * already being set in initViews, because the callback receives it.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.MeasureApi;
import com.belvalin.hs.g.cn.patient.entity.BMIHistoryListResponse;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.HashMap;

public class BmiHistoryFragment extends BaseFragment{
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private BmiHistoryAdapter adapter;
    /**
     * Accumulator kept for the fragment's lifetime: it holds the merged list, more_params and the
     * more flag.
     */
    private BMIHistoryListResponse bmiHistory;
    private MeasureApi measureApi;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bmi_history, null);
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findView(R.id.recycler_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadBmiHistory(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadBmiHistory(2);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        measureApi = new MeasureApi();
        bmiHistory = new BMIHistoryListResponse();
        loadBmiHistory(0);
    }

    /**
     * mode: 0 第一次加载或重新加载， 1：下拉刷新 ，2：加载更多
     */
    private void loadBmiHistory(final int mode) {
        // Only mode 2 sends the stored more_params; the other modes pass null and fetch from the
        // start.
        HashMap map = null;
        if (mode == 2) {
            map = bmiHistory.more_params;
        }
        measureApi.getBmiHistory(map, new PagedApiCallback<BMIHistoryListResponse>(refreshView, mode) {
            @Override
            public void onSuccess(BMIHistoryListResponse response) {
                super.onSuccess(response);
                // Merges the response according to mode; the returned count is passed to
                // updateItems.
                int count = bmiHistory.refresh(mode, response);
                if (bmiHistory.isListEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // The adapter is created on the first non-empty result and updated afterwards.
                    // An empty result shows the empty view and leaves the adapter as it was.
                    if (adapter == null) {
                        adapter = new BmiHistoryAdapter(BmiHistoryFragment.this.context, bmiHistory.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateItems(bmiHistory.getList(), count);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Mode 2 stops the footer indicator; modes 0 and 1 stop the header one.
                if (mode == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Updated after each finished request, so load-more is offered only while more is
                // true.
                refreshView.setLoadMoreEnable(bmiHistory.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retries with the same mode, and therefore with the same more_params for a failed
                // page.
                loadBmiHistory(mode);
            }
        });
    }
}
