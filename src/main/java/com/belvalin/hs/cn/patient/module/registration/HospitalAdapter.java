/*
 * Fills hospital rows with a picture, name, address, level text and a divider. The picture is
 * loaded through ImageLoader from the item's URL, or falls back to a default image when the URL is
 * empty. Null items are skipped, so their recycled rows keep the old content.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;

import java.util.List;

/**
 * 手把手医院列表适配器
 */
public class HospitalAdapter extends BaseListAdapter<RegisterHospitalItem, RecyclerView.ViewHolder> {
    private ImageLoader imageLoader;

    public HospitalAdapter(Context context, List<RegisterHospitalItem> data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HospitalViewHolder(inflater.inflate(R.layout.item_hospital2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegisterHospitalItem hospitalItem = items.get(position);
        HospitalViewHolder hospitalViewHolder = (HospitalViewHolder) holder;
        if (hospitalItem != null) {
            // Both branches call display, so a recycled row always gets its image replaced. An
            // empty or null URL loads the default doctor image instead of the last hospital's
            // picture.
            if (!TextUtils.isEmpty(hospitalItem.getHospitalPicture())) {
                imageLoader.display(hospitalViewHolder.avatar, hospitalItem.getHospitalPicture());
            } else {
                imageLoader.display(hospitalViewHolder.avatar, null, R.mipmap.ic_register_doctor_default);
            }
            hospitalViewHolder.nameText.setText(hospitalItem.getHospitalName());
            hospitalViewHolder.addressText.setText(hospitalItem.getHospitalAddress());
            // The level label shows hospitalType as it is, with no mapping.
            hospitalViewHolder.levelText.setText(hospitalItem.getHospitalType());
            // The divider is hidden only on the last position, so it separates rows without
            // trailing after the list.
            hospitalViewHolder.divider.setVisibility(position == getItemCount() -1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Private inner holder, built only by onCreateViewHolder, which holds the row's views for
     * onBindViewHolder to fill.
     */
    private class HospitalViewHolder extends RecyclerView.ViewHolder {
        /**
         * 医院头像
         */
        private CircleImageView avatar;
        /**
         * 医院名称
         */
        private TextView nameText;
        /**
         * 医院等级
         */
        private TextView levelText;
        /**
         * 地址
         */
        private TextView addressText;

        private View divider;

        public HospitalViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv);
            nameText = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            levelText = (TextView) itemView.findViewById(R.id.tv_hospital_level);
            addressText = (TextView) itemView.findViewById(R.id.tv_hospital_address);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
