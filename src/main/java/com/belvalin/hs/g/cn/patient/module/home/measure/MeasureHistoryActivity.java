/*
 * Paged list of past measurements. loadHistory asks MeasureApi for recent history, merges each
 * page into one MeasureHistoryListResponse, and binds its list to an adapter created on first use.
 * Pulling down calls loadHistory(1) and pulling up calls loadHistory(2). The load type decides
 * which request parameters are sent, how results are merged and which refresh indicator is closed.
 * historyResponse is the single state shared across loads, and its more flag turns load-more on or
 * off after every request.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.os.Bundle;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.MeasureApi;
import com.belvalin.hs.g.cn.patient.entity.MeasureHistoryListResponse;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.HashMap;

public class MeasureHistoryActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private MeasureHistoryAdapter adapter;
    private MeasureApi measureApi;
    /**
     * Accumulates pages across loads; it is created in initData before the first request because
     * loadHistory reads it.
     */
    private MeasureHistoryListResponse historyResponse;

    @Override
    protected void initData(Bundle savedInstanceState) {
        measureApi = new MeasureApi();
        historyResponse = new MeasureHistoryListResponse();
        loadHistory(0);
    }

    // loadType: 0 = initial load, 1 = pull-to-refresh, 2 = load more
    private void loadHistory(final int loadType) {
        // Null parameters are sent for loads 0 and 1; only load-more sends the more_params saved
        // in historyResponse.
        HashMap map = null;
        if (loadType == 2) {
            map = historyResponse.more_params;
        }
        measureApi.getRecentHistory(map, new PagedApiCallback<MeasureHistoryListResponse>(refreshView, loadType) {
            @Override
            public void onSuccess(MeasureHistoryListResponse response) {
                super.onSuccess(response);
                // refresh merges the page according to loadType and returns a count that is passed
                // on to updateItems.
                int count = historyResponse.refresh(loadType, response);
                if (historyResponse.isListEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // The adapter is built on the first non-empty result and wraps
                    // historyResponse.getList(); later loads update it instead of replacing it.
                    if (adapter == null) {
                        adapter = new MeasureHistoryAdapter(MeasureHistoryActivity.this, historyResponse.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateItems(historyResponse.getList(), count);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The initial load (type 0) also closes the header indicator, the same as
                // pull-to-refresh.
                if (loadType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(historyResponse.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retries with the same loadType, so a failed load-more repeats using the current
                // more_params.
                loadHistory(loadType);
            }
        });
    }

    @Override
    protected void initView() {
        titleBar.setTitle("更多数据");
        setContentView(R.layout.activity_measure_history);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
                loadHistory(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView pullToRefreshView) {
                loadHistory(2);
            }
        });
    }
}
