/*
 * Shows a question's text and images in a header view above its list of answers. initData reads
 * the question id and fetches page 0; a pull-down refresh fetches page 1, and a reload from the
 * callback fetches page 0 again, with each result going to showInfo. showInfo refills the answer
 * list shared with InquiryReplyAdapter and tells the adapter whether any answer is already
 * adopted.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.InquiryApi;
import com.belvalin.hs.g.cn.patient.entity.ImageInfo;
import com.belvalin.hs.g.cn.patient.entity.InquiryReplyListInfo;
import com.belvalin.hs.g.cn.patient.entity.InquiryReplyListResponse;
import com.belvalin.hs.g.cn.patient.view.ImageContainer;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询详情：问题内容及回复列表
 */
public class InquiryReplyListActivity extends BaseActivity {

    private String inquiryId;
    /**
     * This list is passed to the adapter when it is created, and showInfo clears and refills this
     * same instance.
     */
    private List<InquiryReplyListResponse.InquiryReplyEntity> answers = new ArrayList<>();
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private ImageContainer imageContainer;
    private TextView contentView;
    private TextView noAnswerView;
    private InquiryReplyAdapter replyAdapter;
    private ImageLoader imageLoader;

    /**
     * A null info leaves every view and the list as they were.
     */
    private void showInfo(InquiryReplyListInfo info) {

        if (info != null) {
            contentView.setText(info.content);

            //图片
            if (info.imageUri != null && !info.imageUri.isEmpty()) {
                imageContainer.setVisibility(View.VISIBLE);

                List<ImageInfo> images = new ArrayList<>();
                ImageInfo imageInfo;
                // Each URL fills both url and thumb, so the container uses the full image as its
                // thumbnail too; two URLs give two ImageInfo entries.
                for (String url : info.imageUri) {
                    imageInfo = new ImageInfo();
                    imageInfo.url = url;
                    imageInfo.thumb = url;
                    images.add(imageInfo);
                }

                imageContainer.setImages(imageLoader, images);
            } else {
                imageContainer.setVisibility(View.GONE);
            }

            answers.clear();
            if (info.answers != null) {
                answers.addAll(info.answers);
            }

            // hasAdopt tells the adapter whether any answer is adopted; for answers flagged false,
            // true, false, the loop stops at the second.
            boolean hasAdopt =  false;
            for (InquiryReplyListResponse.InquiryReplyEntity answer : answers) {
                if (answer.isAdopt()) {
                    hasAdopt = true;
                    break;
                }
            }
            // The empty message shows whenever the list ends up empty, including when info.answers
            // is null.
            noAnswerView.setVisibility(answers.isEmpty() ? View.VISIBLE : View.GONE);

            // The first result creates the adapter and sets the adoption flag; later results send
            // both the list and the flag through setReplies.
            if (replyAdapter == null) {
                replyAdapter = new InquiryReplyAdapter(this, answers, inquiryId);
                replyAdapter.setAdopted(hasAdopt);
                recyclerView.setAdapter(replyAdapter);
            } else {
                replyAdapter.setReplies(answers, hasAdopt);
            }
        }
    }

    private void loadReplies(final int pageIndex) {
        // A new InquiryApi is created for each request.
        new InquiryApi().getQuestion(inquiryId, new PagedApiCallback<InquiryReplyListInfo>(this, pageIndex) {
            @Override
            public void onSuccess(InquiryReplyListInfo data) {
                super.onSuccess(data);

                showInfo(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                refreshView.onRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();

                // A reload starts again from page 0, like the first load.
                loadReplies(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        inquiryId = getIntent().getStringExtra("extra_inquiry_id");

        imageLoader = new ImageLoader(this);

        loadReplies(0);

    }

    @Override
    protected void initView() {
        titleBar.setTitle("在线咨询");
        setContentView(R.layout.activity_inquiry_reply_list);

        // The header is inflated with a null root, so its root's layout_ attributes have no parent
        // to apply to; its children are found through headView because it is not part of the
        // activity's content view.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_inquiry_reply_list_head, null);

        contentView = (TextView) headView.findViewById(R.id.tv_content);
        imageContainer = (ImageContainer) headView.findViewById(R.id.img_container);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        noAnswerView = (TextView) findViewById(R.id.tv_no_answer);

        recyclerView.setHeaderView(headView);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadReplies(1);
            }
        });

        refreshView.setLoadMoreEnable(false);
    }
}
