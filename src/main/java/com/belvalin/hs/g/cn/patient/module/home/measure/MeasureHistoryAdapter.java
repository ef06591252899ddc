/*
 * Lists measurement history in a RecyclerView: one row per history item shows its date and a
 * stacked list of name and value pairs. The list and the inflater come from BaseListAdapter.
 * onCreateViewHolder and onBindViewHolder delegate to the create and bind helpers here. Binding
 * rebuilds the inner rows each time, because recycled holders keep the rows of earlier items.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.MeasureHistoryListResponse;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

public class MeasureHistoryAdapter extends BaseListAdapter {

    public MeasureHistoryAdapter(Context context, List<MeasureHistoryListResponse.MeasureHistoryItem> list) {
        super(context, list);
    }

    /**
     * A null item returns at once and leaves the holder's old text and rows untouched.
     */
    public void bindHistoryItem(MeasureHistoryViewHolder holder, int position) {

        MeasureHistoryListResponse.MeasureHistoryItem data = (MeasureHistoryListResponse.MeasureHistoryItem) getItem(position);
        if (data == null) {
            return;
        }

        holder.dateView.setText(data.date);
        // An empty or null value list hides the container instead of showing an empty block.
        if (data.values == null || data.values.size() == 0) {
            holder.valuesContainer.setVisibility(View.GONE);
        } else {
            holder.valuesContainer.setVisibility(View.VISIBLE);
            renderMeasureItems(holder.valuesContainer, data.values);
        }
    }

    public MeasureHistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        return new MeasureHistoryViewHolder(inflater.inflate(R.layout.item_measure_history, parent, false));
    }

    private void renderMeasureItems(LinearLayout container, List<MeasureHistoryListResponse.MeasureItem> valueList) {

        // Clearing first stops rows from a recycled holder's earlier item from piling up.
        container.removeAllViews();

        for (int i = 0; i < valueList.size(); i++) {

            // Inflating with attachToRoot false keeps the container's layout params, and addView
            // below then attaches the row.
            View itemView = inflater.inflate(R.layout.item_measure_value, container, false);
            TextView itemNameView = (TextView) itemView.findViewById(R.id.tv_measure_item_name);
            TextView itemValView = (TextView) itemView.findViewById(R.id.tv_measure_item_value);
            View dividerView = itemView.findViewById(R.id.divider_view);

            itemNameView.setText(valueList.get(i).name);
            itemValView.setText(valueList.get(i).value);

            // Only the last row hides its divider. With three values, rows 0 and 1 show one and
            // row 2 does not.
            if (i == valueList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            container.addView(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes MeasureHistoryViewHolder.
        bindHistoryItem((MeasureHistoryViewHolder) holder, position);
    }

    public static class MeasureHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        LinearLayout valuesContainer;

        public MeasureHistoryViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            valuesContainer = (LinearLayout) view.findViewById(R.id.ll_measure_container);
        }
    }
}
