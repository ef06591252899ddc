/*
 * Shows inquiries in a pull-to-refresh list, loaded through loadInquiries with option 0 on the
 * first load, 1 on a header pull and 2 on a footer load-more. One InquiryListResponse lives for
 * the whole fragment, and refresh(option, data) merges each page into it and returns an operation
 * code for the adapter. Tapping a row opens InquiryReplyListActivity with that row's question id.
 * The fragment listens for InquiryChangedEvent for its whole lifetime: an adoption event patches
 * the matching row locally, and other events reload from the start.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.InquiryApi;
import com.belvalin.hs.g.cn.patient.entity.InquiryListResponse;
import com.belvalin.hs.g.cn.patient.entity.event.InquiryChangedEvent;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InquiryListFragment extends BaseFragment {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    /**
     * Holds the merged list across pages together with the more flag and more_params. It is
     * created in initData before the first request, so the listeners and callbacks below assume it
     * is non-null.
     */
    private InquiryListResponse response;
    private InquiryListAdapter adapter;
    private InquiryApi service;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inquiry_list, null);
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findView(R.id.recycler_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadInquiries(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadInquiries(2);
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The position indexes response.getList() directly, which is the same list
                // instance handed to the adapter.
                startActivity(new Intent(context, InquiryReplyListActivity.class)
                .putExtra("extra_inquiry_id",
                        response.getList().get(position).questionId));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        response = new InquiryListResponse();
        service = new InquiryApi();
        loadInquiries(0);
    }

    /**
     * Options 0 and 1 send null params. Option 2 sends the more_params left by the previous
     * response, which assumes at least one page has already loaded.
     */
    private void loadInquiries(final int option) {
        HashMap<String, String> params = null;
        if (option == 2) {
            params = response.more_params;
        }
        service.listQuestions(params, new PagedApiCallback<InquiryListResponse>(this, option) {
            @Override
            public void onSuccess(InquiryListResponse data) {
                super.onSuccess(data);
                // The returned code tells updateItems how the merged list changed for this option.
                int operate = response.refresh(option, data);
                if (response.isListEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // The adapter is created on the first non-empty result. After that, the same
                    // list reference is pushed with the operation code.
                    if (adapter == null) {
                        adapter = new InquiryListAdapter(context, response.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateItems(response.getList(), operate);
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Option 2 came from the footer, so only the footer spinner is closed. Options 0
                // and 1 both close the header. Load-more is then enabled or disabled from the
                // merged response's more flag.
                if (option == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onRetry() {
                // A retry repeats the same option, so a failed load-more retries with the same
                // paging params.
                super.onRetry();
                loadInquiries(option);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's lifetime, not just its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(InquiryChangedEvent event) {
        if (event != null) {
            if (event.isAdopt && !TextUtils.isEmpty(event.questionId)) {
                if (response != null && !response.getList().isEmpty()) {
                    for (InquiryListResponse.InquiryEntity entity : response.getList()) {
                        if (event.questionId.equals(entity.questionId)) {
                            entity.setAdopt();
                            break;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            } else {
                loadInquiries(0);
            }
        }
    }
}
