/*
 * Binds hospital entries into list rows showing a round picture, name, address and a distance
 * line. Each row's holder is created here, so the cast in binding always finds a
 * HospitalViewHolder.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;

import java.util.List;

public class HospitalAdapter extends BaseListAdapter<HospitalItem, RecyclerView.ViewHolder> {


    /**
     * One loader per adapter, built from the adapter's context and used for each row's picture.
     */
    private final ImageLoader imageLoader;

    public HospitalAdapter(Context context, List<HospitalItem> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HospitalViewHolder(inflater.inflate(R.layout.item_hospital, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HospitalItem data = items.get(position);
        HospitalViewHolder viewHolder = (HospitalViewHolder) holder;
        if (viewHolder != null) {
            imageLoader.display(viewHolder.hospitalImage, data.getHospitalPicture());
            viewHolder.nameText.setText(data.getHospitalName());
            viewHolder.addressText.setText(data.getHospitalAddress());
            String distance = "距您" + data.getDistance() + "km";
            SpannableString format = new SpannableString(distance);
            // The label is a two-character prefix, the distance, and the two-character unit, so
            // the span from index 2 to length - 2 colours only the distance. For a distance of 3.5
            // the label has 7 characters and the span covers indices 2 up to 5.
            format.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gtc7)), 2, format.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.distanceText.setText(format);
        }
    }

    /**
     * Holds the four row views so binding does not look them up again.
     */
    public static class HospitalViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView hospitalImage;
        private final TextView nameText;
        private final TextView addressText;
        private final TextView distanceText;

        public HospitalViewHolder(View view) {
            super(view);
            hospitalImage = (CircleImageView) view.findViewById(R.id.iv);
            nameText = (TextView) view.findViewById(R.id.tv_hospital_name);
            addressText = (TextView) view.findViewById(R.id.tv_hospital_address);
            distanceText = (TextView) view.findViewById(R.id.tv_hospital_distance);
        }
    }
}
