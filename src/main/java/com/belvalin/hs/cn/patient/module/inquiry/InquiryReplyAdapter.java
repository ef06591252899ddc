/*
 * Binds doctor replies to one inquiry into RecyclerView rows showing avatar, doctor, hospital,
 * reply text, time and an adopted tag, and opens InquiryDetailActivity for the tapped reply. The
 * adapter keeps the inquiry id and an inquiry-level adopted flag. Both setAdopted and setReplies
 * update that flag, and each click reads it when tapped, so taps after a change pass the new
 * value. Item storage, the inflater and the context come from BaseListAdapter.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.InquiryReplyListResponse;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;

import java.util.List;

/**
 * 咨询的医生回复列表，点击进入与该医生的对话
 */
public class InquiryReplyAdapter extends BaseListAdapter<InquiryReplyListResponse.InquiryReplyEntity, InquiryReplyAdapter.ReplyHolder> {
    private ImageLoader imageLoader;
    private String inquiryId;
    /**
     * Whether the inquiry as a whole has an adopted reply; it is passed to the detail screen,
     * while each row's tag uses the entity's own isAdopt().
     */
    private boolean adopted;

    public InquiryReplyAdapter(Context context, List<InquiryReplyListResponse.InquiryReplyEntity> list, String inquiryId) {
        super(context, list);
        this.inquiryId = inquiryId;
        imageLoader = new ImageLoader(context);
    }

    /**
     * 问题是否已采纳某个回复
     */
    public void setAdopted(boolean adopted) {
        this.adopted = adopted;
        // Rebinds every visible row after the flag changes.
        notifyDataSetChanged();
    }

    public void setReplies(List<InquiryReplyListResponse.InquiryReplyEntity> replies, boolean adopted) {
        this.adopted = adopted;
        setItems(replies);
    }

    @Override
    public ReplyHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.item_inquiry_reply, parent, false);
        return new ReplyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, int position) {
        // A null item leaves the holder's views and its previous click listener as they were.
        final InquiryReplyListResponse.InquiryReplyEntity entity = getItem(position);
        if (entity != null) {
            imageLoader.display(holder.avatar, entity.doctorPhoto, R.mipmap.icon_doctor_avatar_special);
            holder.nameView.setText(entity.doctorName);
            holder.hospitalView.setText(entity.hospitalName);
            holder.contentView.setText(entity.content);
            holder.timeView.setText(entity.postTime);
            holder.adoptTag.setVisibility(entity.isAdopt() ? View.VISIBLE : View.GONE);
            // The listener captures this row's entity but reads the adopted field when tapped, not
            // when bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, InquiryDetailActivity.class)
                            .putExtra("extra_question_id", inquiryId)
                            .putExtra("extra_answer_id", entity.answerId)
                            .putExtra("extra_doctor_id", entity.doctorId)
                            .putExtra("extra_inquiry_adopt", adopted));
                }
            });
        }
    }

    /**
     * Looks up the row's child views once, so rebinding only sets their content.
     */
    static class ReplyHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView hospitalView;
        TextView adoptTag;
        TextView contentView;
        TextView timeView;

        public ReplyHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_doctor_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_doctor_name);
            hospitalView = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            adoptTag = (TextView) itemView.findViewById(R.id.tv_adopt_tag);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
