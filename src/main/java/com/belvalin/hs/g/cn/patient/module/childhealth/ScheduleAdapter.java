/*
 * Shows one day's bookable slots, each with a doctor name, a time span and a morning or afternoon
 * label. Binding stores the row's item on the reserve button, and the holder's click handler
 * passes that stored item to the listener.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.ScheduleItem;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

/***
 * 挂号
 */
public class ScheduleAdapter extends BaseListAdapter<ScheduleItem, RecyclerView.ViewHolder> {


    /**
     * Time range codes compared against getTimeRange: 1 marks a morning slot and 2 an afternoon
     * one.
     */
    private final String morningCode = "1";
    private final String afternoonCode = "2";
    /**
     * Handed to each holder when it is created, so it must be set before the list creates its
     * first rows; AppointmentActivity sets it in initData.
     */
    private OnItemClickListener<ScheduleItem> itemClickListener;

    public ScheduleAdapter(Context context, List<ScheduleItem> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScheduleViewHolder(inflater.inflate(R.layout.item_schedule_doctor_v1, parent, false), itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleItem item = items.get(position);
        final ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
        if (viewHolder != null) {
            if (item != null) {
                // Morning slots enable the label and use one time colour, while afternoon slots
                // disable it and use another.
                if (this.morningCode.equals(item.getTimeRange())) {
                    //上午
                    viewHolder.noonButton.setEnabled(true);
                    viewHolder.noonButton.setText("上午");
                    viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.gtc18));
                } else {
                    if (this.afternoonCode.equals(item.getTimeRange())) {
                        //下午
                        viewHolder.noonButton.setEnabled(false);
                        viewHolder.noonButton.setText("下午");
                        viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.gtc20));
                    }
                }

                viewHolder.doctorText.setText(item.getResourceName());
                viewHolder.timeText.setText(item.getStartTime() + "-" + item.getEndTime());
            }
            // The item goes into the tag even when null, so the click handler always reads the
            // item last bound to this row.
            viewHolder.reserveButton.setTag(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<ScheduleItem> onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView reserveButton;
        TextView doctorText;
        TextView noonButton;
        TextView timeText;
        /**
         * Declared with the raw type, so the button tag, an Object, can be passed on without a
         * cast.
         */
        OnItemClickListener clickListener;

        public ScheduleViewHolder(View view, OnItemClickListener<ScheduleItem> clickListener) {
            super(view);
            this.clickListener = clickListener;

            noonButton = (TextView) view.findViewById(R.id.but_noon);
            doctorText = (TextView) view.findViewById(R.id.tv_doctor);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            reserveButton = (TextView) view.findViewById(R.id.tv_yuyue);
            reserveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_yuyue:
                    // Sends the item currently bound to this row, not one captured at creation,
                    // which keeps it correct as holders are recycled.
                    clickListener.onItemClick(reserveButton.getTag());
                    break;
            }
        }
    }
}
