/*
 * Loads blood-sugar history from MeasureApi in pages and shows it in a pull-to-refresh list. The
 * first load runs from initData with mode 0, a header pull reloads with mode 1, and a footer pull
 * appends with mode 2. Every response is merged into a single BloodSugarHistoryListResponse that
 * keeps the list, the next-page parameters and the more flag. The adapter wraps that list from the
 * first non-empty result onward. initData needs refreshView already set by initViews, because the
 * request callback is constructed with it.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.MeasureApi;
import com.belvalin.hs.g.cn.patient.entity.BloodSugarHistoryListResponse;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.HashMap;

public class BloodSugarHistoryFragment extends BaseFragment {
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private BloodSugarHistoryAdapter adapter;
    /**
     * Shared across all loads: it holds the merged entries, more_params for the following page and
     * the more flag.
     */
    private BloodSugarHistoryListResponse bloodSugarHistory;
    private MeasureApi measureApi;
    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blood_sugar_history, null);
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findView(R.id.recycler_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadBloodSugarHistory(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadBloodSugarHistory(2);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        measureApi = new MeasureApi();
        bloodSugarHistory = new BloodSugarHistoryListResponse();
        loadBloodSugarHistory(0);
    }

    /**
     * mode: 0 第一次加载或重新加载， 1：下拉刷新 ，2：加载更多
     */
    private void loadBloodSugarHistory(final int mode) {
        // Parameters are sent only for load-more. Modes 0 and 1 pass null and so request the list
        // from its start.
        HashMap map = null;
        if (mode == 2) {
            map = bloodSugarHistory.more_params;
        }
        measureApi.getBloodSugarHistory(map, new PagedApiCallback<BloodSugarHistoryListResponse>(refreshView, mode) {
            @Override
            public void onSuccess(BloodSugarHistoryListResponse response) {
                super.onSuccess(response);
                // Merges according to mode and returns the count that updateItems receives.
                int count = bloodSugarHistory.refresh(mode, response);
                if (bloodSugarHistory.isListEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // The first non-empty result creates the adapter over the accumulator's list,
                    // and later results call updateItems. An empty result switches to the empty
                    // state without touching the adapter.
                    if (adapter == null) {
                        adapter = new BloodSugarHistoryAdapter(BloodSugarHistoryFragment.this.context, bloodSugarHistory.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateItems(bloodSugarHistory.getList(), count);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load-more closes the footer indicator; the initial load and pull-to-refresh both
                // close the header one.
                if (mode == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Re-read after each finished request, so the footer stays enabled only while more
                // pages are reported.
                refreshView.setLoadMoreEnable(bloodSugarHistory.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Repeats the request with the same mode, so a failed page fetch reuses the stored
                // more_params.
                loadBloodSugarHistory(mode);
            }
        });
    }
}
