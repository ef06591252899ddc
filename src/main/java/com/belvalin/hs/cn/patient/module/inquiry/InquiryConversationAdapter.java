/*
 * Renders a conversation as a list with two row layouts. An entry whose isAsk() is true gets the
 * user-reply layout (view type 1), and every other entry gets the doctor-reply layout (view type
 * 0). getItemViewType picks the type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder switches on the same type and passes the holder the item count and its
 * position. A doctor row at position 0 shows the doctor's avatar, name and adopt tag. The last row
 * of either kind shows a fill view.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.InquiryDetailInfo;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;

import java.util.List;

public class InquiryConversationAdapter extends BaseListAdapter<InquiryDetailInfo.InquiryConversation, RecyclerView.ViewHolder> {
    /**
     * Created once per adapter from the adapter's context and handed to each doctor holder at bind
     * time for the avatar.
     */
    private ImageLoader imageLoader;

    public InquiryConversationAdapter(Context context, List<InquiryDetailInfo.InquiryConversation> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    /**
     * The values 1 and 0 must match the cases in onCreateViewHolder and onBindViewHolder. A null
     * item falls back to the base class's type.
     */
    @Override
    public int getItemViewType(int position) {
        InquiryDetailInfo.InquiryConversation item = getItem(position);
        if (item != null) {
            return item.isAsk() ? 1 : 0;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than 1, including a fallback type from the base class, gets a doctor
        // holder.
        switch (type) {
            case 0:
                holder = createDoctorReplyHolder(parent, type);
                break;
            case 1:
                holder = createUserReplyHolder(parent, type);
                break;
            default:
                holder = createDoctorReplyHolder(parent, type);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the item rather than read from the holder, so each cast
        // holds only while this value matches the type the holder was created with. Any other type
        // binds nothing.
        switch (getItemViewType(position)) {
            case 0:
                bindDoctorReplyHolder((DoctorReplyHolder) holder, position);
                break;
            case 1:
                bindUserReplyHolder((UserReplyHolder) holder, position);
                break;
            default:
                break;
        }
    }

    private DoctorReplyHolder createDoctorReplyHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_doctor_reply_with_info, parent, false);
        return new DoctorReplyHolder(itemView);
    }

    private UserReplyHolder createUserReplyHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_user_reply, parent, false);
        return new UserReplyHolder(itemView);
    }

    private void bindDoctorReplyHolder(DoctorReplyHolder holder, int position) {
        // The item count is passed so the holder can tell whether it is the last row.
        holder.bind(getItemCount(), position, getItem(position), imageLoader);
    }

    private void bindUserReplyHolder(UserReplyHolder holder, int position) {
        holder.bind(getItemCount(), position, getItem(position));
    }

    static class DoctorReplyHolder extends RecyclerView.ViewHolder {
        LinearLayout doctorInfo;
        CircleImageView avatar;
        TextView nameView;
        TextView replyView;
        TextView adoptTag;
        View fillView;

        public DoctorReplyHolder(View itemView) {
            super(itemView);
            doctorInfo = (LinearLayout) itemView.findViewById(R.id.ll_doctor_info);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_doctor_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_doctor_name);
            replyView = (TextView) itemView.findViewById(R.id.tv_doctor_reply);
            adoptTag = (TextView) itemView.findViewById(R.id.tv_adopt_tag);
            fillView = itemView.findViewById(R.id.fill_view);
        }

        /**
         * Rows are recycled, so every branch sets visibility explicitly rather than relying on the
         * inflated default. A null bean leaves the previous row's content in place. For example,
         * with a count of 3, position 0 shows the doctor info block and position 2 shows the fill
         * view.
         */
        public void bind(int count, int position, InquiryDetailInfo.InquiryConversation bean, ImageLoader imageLoader) {
            if (bean != null) {
                if (position == 0) {
                    doctorInfo.setVisibility(View.VISIBLE);
                    imageLoader.display(avatar, bean.doctorPhoto, R.mipmap.icon_doctor_avatar_special);
                    nameView.setText(bean.doctorName);
                    adoptTag.setVisibility(bean.isAdopt() ? View.VISIBLE : View.GONE);
                } else {
                    doctorInfo.setVisibility(View.GONE);
                }
                // With 5 rows, only position 4 makes the fill view visible.
                fillView.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
                replyView.setText(bean.content);
            }
        }
    }


    static class UserReplyHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        View fillView;

        public UserReplyHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            fillView = itemView.findViewById(R.id.fill_view);
        }

        /**
         * Same last-row rule as the doctor holder. A null bean leaves the recycled row unchanged.
         */
        public void bind(int count, int position, InquiryDetailInfo.InquiryConversation bean) {
            if (bean != null) {
                contentView.setText(bean.content);
                fillView.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
