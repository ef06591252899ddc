/*
 * Binds each inquiry entity to a single row layout that shows its text and a status line: either
 * an adopted label or the number of replies.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.InquiryListResponse;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

public class InquiryListAdapter extends BaseListAdapter<InquiryListResponse.InquiryEntity, InquiryListAdapter.InquiryHolder> {
    public InquiryListAdapter(Context context, List<InquiryListResponse.InquiryEntity> list) {
        super(context, list);
    }

    @Override
    public InquiryHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.item_inquiry_list, parent, false);
        return new InquiryHolder(view);
    }

    @Override
    public void onBindViewHolder(InquiryHolder holder, int position) {
        // A null entity leaves whatever the recycled row showed before.
        InquiryListResponse.InquiryEntity entity = getItem(position);
        if (entity != null) {
            holder.contentView.setText(entity.content);
            // isAdopt is compared as the string "1", so any other value, null included, shows the
            // reply count instead. For example, isAdopt "0" with answerNum 3 gives "3条回复".
            holder.statusView.setText("1".equals(entity.isAdopt) ? "已采纳" : entity.answerNum + "条回复");
        }
    }

    static class InquiryHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView statusView;

        public InquiryHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
