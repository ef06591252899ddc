/*
 * Renders blood-pressure history in a RecyclerView as one card per history entry, with a stacked
 * row for each reading in that entry. Creating a holder inflates item_measure_history and caches
 * three of its views. Binding casts the list element at that position to a
 * BloodPressureMeasureHistoryItem, sets its date and rebuilds the card's reading rows from
 * item.result. The backing list and the inflater come from BaseListAdapter, and the owning
 * fragment changes the list through updateItems.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.BloodPressureHistoryListResponse;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

public class BloodPressureHistoryAdapter extends BaseListAdapter {

    public BloodPressureHistoryAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistoryItem((BloodPressureViewHolder)holder, position);
    }

    /**
     * A null or empty result hides the whole container, so the card shows only its date. The fill
     * view is visible only at the last position: with 5 items, only position 4 shows it.
     */
    public void bindHistoryItem(BloodPressureViewHolder holder, int position){
        BloodPressureHistoryListResponse.BloodPressureMeasureHistoryItem item = (BloodPressureHistoryListResponse.BloodPressureMeasureHistoryItem) getItem(position);
        if (item != null){
            holder.dateView.setText(item.date);
            if (item.result == null || item.result.size() == 0){
                holder.resultContainer.setVisibility(View.GONE);
            } else {
                holder.resultContainer.setVisibility(View.VISIBLE);
                addResultRows(holder.resultContainer, item.result);
            }
            holder.fillView.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    public BloodPressureViewHolder createHistoryViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_measure_history, parent, false);
        return new BloodPressureViewHolder(view);
    }

    /**
     * Caches the card's views once per inflation, so rebinding a recycled card skips the
     * findViewById lookups.
     */
    public static class BloodPressureViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        LinearLayout resultContainer;
        View fillView;
        public BloodPressureViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            resultContainer = (LinearLayout) itemView.findViewById(R.id.ll_measure_container);
            fillView = itemView.findViewById(R.id.fill_view);
        }
    }

    /**
     * The container is cleared first because holders are recycled. Without this, rows left from
     * the entry last bound to this card would remain, and the new rows would be appended after
     * them. Each row is inflated against the container for layout parameters but not attached, and
     * is then added explicitly.
     */
    private void addResultRows(LinearLayout container, List<BloodPressureHistoryListResponse.BloodPressureData> result){
        container.removeAllViews();
        for (int i = 0; i < result.size(); i++){
            View itemView = inflater.inflate(R.layout.item_measure_value, container, false);
            TextView nameView = (TextView) itemView.findViewById(R.id.tv_measure_item_name);
            TextView dataView = (TextView) itemView.findViewById(R.id.tv_measure_item_value);
            View dividerView = itemView.findViewById(R.id.divider_view);
            nameView.setText(result.get(i).getName());
            dataView.setText(result.get(i).getValue());
            // Dividers separate rows, with none after the last: with 3 readings, rows 0 and 1 show
            // one and row 2 hides it.
            dividerView.setVisibility( i == result.size() - 1 ? View.GONE : View.VISIBLE);
            container.addView(itemView);
        }

    }
}
