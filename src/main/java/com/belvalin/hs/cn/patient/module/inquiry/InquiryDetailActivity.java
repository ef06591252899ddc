/*
 * Shows one doctor's conversation thread on a patient question and lets the patient send a
 * follow-up or adopt the answer. initView binds the views and listeners, then initData reads the
 * ids from the Intent and fetches page 0. Sending a reply, a pull-down refresh and a successful
 * adoption all refetch page 1 through loadConversations, whose callback passes the list to
 * showConversations. The bottom operation bar starts hidden when the Intent marks the question as
 * adopted, and is hidden once any loaded conversation is adopted or an adoption succeeds; nothing
 * here shows it again.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.InquiryApi;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.cn.patient.entity.InquiryDetailInfo;
import com.belvalin.hs.g.cn.patient.entity.event.InquiryChangedEvent;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询详情：对话列表、追问与采纳
 */
public class InquiryDetailActivity extends BaseActivity {

    private InquiryApi inquiryService;
    private String replyContent;
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    /**
     * This same list instance is handed to the adapter, and showConversations refills it in place
     * instead of replacing it.
     */
    private List<InquiryDetailInfo.InquiryConversation> conversations = new ArrayList<>();
    private InquiryConversationAdapter adapter;
    private String questionId;
    private String answerId;//采纳答案id
    private EditText replyInput;
    private String doctorId;
    private LinearLayout operationLayout;
    private TextView adoptButton;
    private boolean adopted;


    /**
     * The input is trimmed, so whitespace-only text counts as empty and only raises a toast with
     * no request; otherwise the follow-up is sent under answerId.
     */
    private void submitReply() {
        replyContent = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(replyContent)) {
            DialogUtils.showToast(this, "追问内容不能为空");
        } else {
            inquiryService.submitQuestion(answerId, replyContent,
                    new ActivityCallback<String>(this) {

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);

                            // The input is cleared only after the server accepts the reply, so a
                            // failed send keeps the typed text.
                            replyInput.setText("");

                            //重新拉取问题详情
                            loadConversations(1);
                        }
                    });
        }

    }

    /**
     * Replaces the shown list with data, where null gives an empty list; the adapter is created on
     * the first call and later calls pass the same list to setItems.
     */
    private void showConversations(List<InquiryDetailInfo.InquiryConversation> data) {

        conversations.clear();
        if (data != null) {
            conversations.addAll(data);
        }

        // The scan stops at the first adopted entry; for example, with three entries where the
        // second is adopted, the bar is hidden after two checks.
        boolean hasAdopt = false;
        for (InquiryDetailInfo.InquiryConversation conversation : conversations) {
            if (conversation.isAdopt()) {
                hasAdopt = true;
                break;
            }
        }
        if (hasAdopt) {
            //已采纳答案，去掉底部采纳或者追问
            operationLayout.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new InquiryConversationAdapter(this, conversations);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(conversations);
        }
    }

    /**
     * page goes only to PagedApiCallback; the request itself carries questionId and doctorId.
     */
    private void loadConversations(final int page) {
        inquiryService.getDoctorQuestion(questionId, doctorId,
                new PagedApiCallback<InquiryDetailInfo.InquiryConversation>(this, page) {
                    @Override
                    public void onListSuccess(List<InquiryDetailInfo.InquiryConversation> data) {
                        super.onListSuccess(data);

                        showConversations(data);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh indicator once the request finishes, so a
                        // header refresh does not keep showing its loading state.
                        refreshView.onRefreshComplete();
                    }
                });
    }


    /**
     * Adopts answerId; on success it hides the bar, shows a closing dialog and reloads page 1
     * behind that dialog.
     */
    private void adoptAnswer() {
        inquiryService.adoptAnswer(answerId, new ActivityCallback<String>(this) {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                operationLayout.setVisibility(View.GONE);

                final Dialog dialog = DialogHelper.showCustomAlertDialog(InquiryDetailActivity.this,
                        "已采纳内容，祝您身体健康", "关闭", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Leaving opens MainActivity and posts InquiryChangedEvent with
                                // questionId, so screens subscribed on the default EventBus can
                                // refresh.
                                startActivity(new Intent(InquiryDetailActivity.this, MainActivity.class));
                                //发送通知刷新
                                EventBus.getDefault().post(new InquiryChangedEvent(true, questionId));
                            }
                        });

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean result = false;
                        // Matching only ACTION_DOWN runs the exit once per back press, not a
                        // second time on key-up.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Here dialog is the listener parameter, which shadows the outer
                            // dialog variable.
                            if (dialog != null) {
                                dialog.dismiss();
                                startActivity(new Intent(InquiryDetailActivity.this, MainActivity.class));
                                //发送通知刷新
                                EventBus.getDefault().post(new InquiryChangedEvent(true, questionId));
                            }
                            // Returning true consumes the back key so the dialog's own cancel
                            // handling does not run; any other key returns false.
                            result = true;
                        }

                        return result;
                    }
                });

                //刷新答复列表
                loadConversations(1);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        inquiryService = new InquiryApi();

        // A missing extra gives false for the flag and null for each id.
        adopted = getIntent().getBooleanExtra("extra_inquiry_adopt", false);
        answerId = getIntent().getStringExtra("extra_answer_id");
        questionId = getIntent().getStringExtra("extra_question_id");
        doctorId = getIntent().getStringExtra("extra_doctor_id");

        // This uses operationLayout, so initView must have run before initData.
        operationLayout.setVisibility(adopted ? View.GONE : View.VISIBLE);

        // The first load passes page 0, while every later reload passes 1.
        loadConversations(0);
    }

    @Override
    protected void initView() {
        titleBar.setTitle("在线咨询");
        setContentView(R.layout.activity_inquiry_detail);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        operationLayout = (LinearLayout) findViewById(R.id.ll_operation);
        adoptButton = (TextView) findViewById(R.id.tv_adopt);

        replyInput = (EditText) findViewById(R.id.et_reply);

        // Only pull-down refresh is active; the thread is fetched as one list.
        refreshView.setLoadMoreEnable(false);

        replyInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so one press sends once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DialogUtils.hideSoftInput(InquiryDetailActivity.this);
                    submitReply();
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadConversations(1);
            }
        });

        adoptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adoptAnswer();
            }
        });
    }
}
