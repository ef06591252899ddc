/*
 * Binds doctor entries to rows of item_register_doctor_list, like the plain doctor list but hiding
 * department and title when empty and prefixing the intro with a colored label. Holders are
 * created by inflateViewHolder and filled in bindDoctor from the DoctorInfo at each position, with
 * the avatar falling back to a default image.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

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
import com.belvalin.hs.g.cn.patient.entity.DoctorListData;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;

import java.util.List;

public class RegisterDoctorListAdapter extends BaseListAdapter {

    private ImageLoader imageLoader;

    public RegisterDoctorListAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only returns RegisterDoctorViewHolder
        // instances.
        bindDoctor((RegisterDoctorViewHolder) holder, position);
    }

    public void bindDoctor(RegisterDoctorViewHolder holder, int position) {
        // A null item is skipped, leaving the holder unchanged.
        if (getItem(position) != null) {
            DoctorListData.DoctorInfo doctor = (DoctorListData.DoctorInfo) getItem(position);
            imageLoader.display(holder.avatar, doctor.avatar, R.mipmap.ic_doctor_default);
            holder.nameText.setText(doctor.name);
            // Text is set only when the view is shown, so a hidden view may still hold text from
            // an earlier row, but it is not visible.
            if (TextUtils.isEmpty(doctor.department)) {
                holder.departmentText.setVisibility(View.GONE);
            } else {
                holder.departmentText.setVisibility(View.VISIBLE);
                holder.departmentText.setText(doctor.department);
            }
            if (TextUtils.isEmpty(doctor.duty)) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(doctor.duty);
            }
            // The label is two characters followed by two spaces, so the span from 0 to 2 colors
            // only the label. Example: intro "X" gives the label, two spaces and "X", with only
            // the first two characters colored; a null intro leaves just the label and spaces.
            String intro = "擅长  " + (doctor.intro == null ? "" : doctor.intro);
            SpannableString sp = new SpannableString(intro);
            // Exclusive-exclusive means text inserted later at either edge of the label does not
            // take on the color.
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gtc3)), 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.introText.setText(sp);
            // The divider shows between rows and is hidden only on the last one.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    public RegisterDoctorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_register_doctor_list, parent, false);
        return new RegisterDoctorViewHolder(v);
    }

    /**
     * Looks up the row views once per holder so bindDoctor can reuse them.
     */
    public static class RegisterDoctorViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText, departmentText, titleText, introText;
        View divider;

        public RegisterDoctorViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.iv_head);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            departmentText = (TextView) v.findViewById(R.id.tv_department);
            titleText = (TextView) v.findViewById(R.id.tv_title);
            divider = v.findViewById(R.id.divider);
            introText = (TextView) v.findViewById(R.id.tv_dorctor_introduce);
        }
    }
}
