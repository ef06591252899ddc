/*
 * Binds doctor entries from the base list adapter's data to rows of item_doctor_list.
 * onCreateViewHolder inflates a DoctorViewHolder, whose constructor looks up the row's views once.
 * onBindViewHolder casts the holder back and fills it from the DoctorInfo at that position,
 * loading the avatar with a default image.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.DoctorListData;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;

import java.util.List;

public class DoctorListAdapter extends BaseListAdapter {

    private ImageLoader imageLoader;

    public DoctorListAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is created by inflateViewHolder.
        bindDoctor((DoctorViewHolder) holder, position);
    }

    public void bindDoctor(DoctorViewHolder holder, int position) {
        // A null item skips binding entirely, leaving the holder's views as they were.
        if (getItem(position) != null) {
            DoctorListData.DoctorInfo doctor = (DoctorListData.DoctorInfo) getItem(position);
            holder.nameText.setText(doctor.name);
            holder.introText.setText(doctor.intro);
            holder.titleText.setText(doctor.duty);
            holder.departmentText.setText(doctor.department);
            // An empty department hides its view, so the row shows no blank line.
            holder.departmentText.setVisibility(TextUtils.isEmpty(doctor.department) ? View.GONE : View.VISIBLE);
            // The divider is hidden only on the last row; with three items, positions 0 and 1 show
            // it and position 2 hides it.
            holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
            imageLoader.display(holder.avatar, doctor.avatar, R.mipmap.ic_doctor_default);
        }
    }

    public DoctorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_doctor_list, parent, false);
        return new DoctorViewHolder(v);
    }

    /**
     * Caches the row's views so that binding does not look them up again.
     */
    public static class DoctorViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText, titleText, introText, departmentText;
        View divider;

        public DoctorViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.iv_head);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            titleText = (TextView) v.findViewById(R.id.tv_title);
            introText = (TextView) v.findViewById(R.id.tv_dorctor_introduce);
            departmentText = (TextView) v.findViewById(R.id.tv_department);
            divider = v.findViewById(R.id.divider);
        }
    }
}
