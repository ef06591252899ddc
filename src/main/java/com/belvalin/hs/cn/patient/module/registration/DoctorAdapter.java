/*
 * Fills doctor rows from a raw-typed list whose elements are cast to RegisterDoctorItem. Each row
 * shows the name, a specialty line with a coloured prefix, the title and department, an avatar
 * chosen by sex, and a divider on every row but the last. onCreateViewHolder and onBindViewHolder
 * hand off to the public createDoctorViewHolder and bindDoctor.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;

import java.util.List;

/*
 * 名医列表
 */
public class DoctorAdapter extends BaseListAdapter {
    private ImageLoader imageLoader;

    /**
     * The list is raw, but bindDoctor casts every element to RegisterDoctorItem, so callers must
     * pass only that type.
     */
    public DoctorAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    public static class DoctorViewHolder extends RecyclerView.ViewHolder {
        /**
         * 医生头像
         */
        ImageView avatar;
        /**
         * 医生名字
         */
        TextView nameText;
        /**
         * 职称
         */
        TextView titleText;
        /**
         * 医生介绍
         */
        TextView introText;
        /**
         * 科室
         */
        TextView deptText;

        View divider;

        public DoctorViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            introText = (TextView) itemView.findViewById(R.id.tv_dorctor_introduce);
            deptText = (TextView) itemView.findViewById(R.id.tv_department);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createDoctorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindDoctor((DoctorViewHolder) holder, position);
    }

    public void bindDoctor(final DoctorViewHolder holder, final int position) {
        // A null item is skipped, and the recycled holder keeps whatever it showed before.
        if (getItem(position) != null) {
            RegisterDoctorItem item = (RegisterDoctorItem) getItem(position);
            holder.nameText.setText(item.getDoctorName());
            String title = "擅长  " + item.getDoctSpecialty();
            SpannableString ss = new SpannableString(title);
            // The span covers indices 0 to 2, the two-character prefix only. For specialty "心内科"
            // the text is "擅长  心内科", and only "擅长" takes colour gtc3.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gtc3)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.introText.setText(ss);
            // INVISIBLE keeps the row height when the specialty is empty. The department below
            // uses GONE, so an empty department collapses instead.
            holder.introText.setVisibility(TextUtils.isEmpty(item.getDoctSpecialty()) ? View.INVISIBLE : View.VISIBLE);
            holder.titleText.setText(item.getDoctorTile());
            holder.titleText.setVisibility(!TextUtils.isEmpty(item.getDoctorTile()) ? View.VISIBLE : View.INVISIBLE);
            holder.deptText.setText(item.deptName);
            holder.deptText.setVisibility(!TextUtils.isEmpty(item.deptName) ? View.VISIBLE : View.GONE);
            // With 3 items, positions 0 and 1 show the divider and position 2 hides it.
            holder.divider.setVisibility(position != getItemCount() -1 ? View.VISIBLE : View.GONE);
            // "1" gives the male avatar, any other non-empty value the female one, and an empty or
            // null value the generic doctor avatar.
            if(!TextUtils.isEmpty(item.getDoctSex()))holder.avatar.setImageResource("1".equals(item.getDoctSex())?R.mipmap.ic_male_avatar:R.mipmap.ic_female_avatar);
            else holder.avatar.setImageResource(R.mipmap.icon_doctor_avatar_special);
        }
    }

    public DoctorViewHolder createDoctorViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.item_register_doctor_list, parent, false);
        // 创建ViewHolder
        return new DoctorViewHolder(v);
    }
}
