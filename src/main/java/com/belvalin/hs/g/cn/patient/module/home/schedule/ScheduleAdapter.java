/*
 * Binds a list of ScheduleEntity items, one row each, showing the day of week plus the morning and
 * afternoon schedule text. onCreateViewHolder and onBindViewHolder delegate to
 * createItemViewHolder and bindItem, and because the list is untyped, each item is cast to
 * ScheduleEntity when it is bound.
 */
package com.belvalin.hs.g.cn.patient.module.home.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.ScheduleEntity;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

/**
 * 排班信息控制器
 */
public class ScheduleAdapter extends BaseListAdapter {

    public ScheduleAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder, which only returns
        // ScheduleViewHolder.
        bindItem((ScheduleViewHolder) holder, position);
    }


    public void bindItem(ScheduleViewHolder holder, int position) {
        // An item that is not a ScheduleEntity throws ClassCastException; a null item leaves the
        // row's text untouched.
        ScheduleEntity entity = (ScheduleEntity) getItem(position);

        if (entity != null) {
            holder.dayOfWeekView.setText(entity.getDayOfWeek());
            holder.morningView.setText(entity.getMorningScheduleText());
            holder.afternoonView.setText(entity.getAfternoonScheduleText());
        }
    }

    public ScheduleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_schedule, parent, false);
        return new ScheduleViewHolder(view);
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView dayOfWeekView;
        TextView morningView;
        TextView afternoonView;

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            dayOfWeekView = (TextView) itemView.findViewById(R.id.tv_day_of_week);
            morningView = (TextView) itemView.findViewById(R.id.tv_morning_schedule);
            afternoonView = (TextView) itemView.findViewById(R.id.tv_afternoon_schedule);
        }
    }
}
