/*
 * Lists booking time slots. Each row shows a morning or afternoon label and a start-end time, and
 * a tap on its book button reports the bound DoctorOrderItem to the listener. The listener is
 * copied into each holder when the holder is created, so setListener must be called before the
 * list creates its rows. Holders that already exist keep the old listener.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.DoctorOrderItem;
import com.belvalin.hs.g.cn.patient.module.childhealth.OnItemClickListener;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

/**
 * 医生号源列表适配器 用于放号号源展示
 */
public class DoctorOrderAdapter extends BaseListAdapter<DoctorOrderItem, RecyclerView.ViewHolder> {

    private OnItemClickListener<DoctorOrderItem> listener;

    private final String morningCode = "1";//上午 时间段
    private final String afternoonCode = "2"; //下午 时间段

    public DoctorOrderAdapter(Context context, List<DoctorOrderItem> data) {
        super(context, data);
    }

    public void setListener(OnItemClickListener<DoctorOrderItem> listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the listener current at this moment. A later setListener does not reach holders
        // created here.
        return new DoctorOrderViewHolder(inflater.inflate(R.layout.item_schedule_doctor_v2, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoctorOrderItem doctorOrderItem = items.get(position);
        DoctorOrderViewHolder doctorOrderViewHolder = (DoctorOrderViewHolder) holder;

        if (doctorOrderViewHolder != null) {
            if (doctorOrderItem != null) {
                // Only "1" and "2" are handled. Any other timeRange leaves the label, its enabled
                // state and the time colour as the recycled holder last had them.
                if (morningCode.equals(doctorOrderItem.getTimeRange())) {
                    doctorOrderViewHolder.noonButton.setEnabled(true);
                    doctorOrderViewHolder.noonButton.setText("上午");
                    doctorOrderViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.gtc18));
                } else if (afternoonCode.equals(doctorOrderItem.getTimeRange())) {
                    doctorOrderViewHolder.noonButton.setEnabled(false);
                    doctorOrderViewHolder.noonButton.setText("下午");
                    doctorOrderViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.gtc20));
                }
                // For startTime "08:00" and endTime "11:30" this shows "08:00-11:30".
                doctorOrderViewHolder.timeText.setText(doctorOrderItem.getStartTime() + "-" + doctorOrderItem.getEndTime());
            }
            // The tag is set on every bind, so a click reports the item bound to this holder now
            // and not the one from when it was created. A null item sets a null tag.
            doctorOrderViewHolder.bookButton.setTag(doctorOrderItem);
        }
    }

    public static class DoctorOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /* 是否为上下午 */
        TextView noonButton;
        /* 时间段 */
        TextView timeText;
        /* 预约按钮 */
        TextView bookButton;
        /**
         * Raw type, so the Object from getTag can be passed without a cast.
         */
        OnItemClickListener listener;

        public DoctorOrderViewHolder(View itemView, OnItemClickListener<DoctorOrderItem> listener) {
            super(itemView);
            this.listener = listener;
            noonButton = (TextView) itemView.findViewById(R.id.but_noon);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            bookButton = (TextView) itemView.findViewById(R.id.tv_yuyue);

            // Only the book button is registered, so onClick's switch sees only that id.
            bookButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_yuyue:
                    listener.onItemClick(bookButton.getTag());
                    break;
            }
        }
    }
}
