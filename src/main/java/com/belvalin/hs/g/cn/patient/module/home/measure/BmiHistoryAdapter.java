/*
 * Renders BMI history in a RecyclerView as one card per history entry, each holding a row of
 * height, weight and BMI per reading. Holder creation inflates item_measure_history and caches the
 * date label, result container and fill view. Binding casts the element to a BMIMeasureHistoryItem
 * and rebuilds the rows from item.result using the item_measure_bmi_value layout. The list and the
 * inflater come from BaseListAdapter, which the fragment updates through updateItems.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.BMIHistoryListResponse;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

public class BmiHistoryAdapter extends BaseListAdapter {

    public BmiHistoryAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistoryItem((BmiViewHolder)holder, position);
    }

    /**
     * A null or empty result hides the container. The fill view shows only on the last position:
     * with 4 items, only position 3 shows it.
     */
    public void bindHistoryItem(BmiViewHolder holder, int position){
        BMIHistoryListResponse.BMIMeasureHistoryItem item = (BMIHistoryListResponse.BMIMeasureHistoryItem) getItem(position);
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

    public BmiViewHolder createHistoryViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_measure_history, parent, false);
        return new BmiViewHolder(view);
    }

    /**
     * Caches the three card views per inflation so that rebinding avoids repeated lookups.
     */
    public static class BmiViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        LinearLayout resultContainer;
        View fillView;
        public BmiViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            resultContainer = (LinearLayout) itemView.findViewById(R.id.ll_measure_container);
            fillView = itemView.findViewById(R.id.fill_view);
        }
    }

    /**
     * The container is cleared before rows are added, since a recycled card still carries the rows
     * of its previous entry.
     */
    private void addResultRows(LinearLayout container, List<BMIHistoryListResponse.BMIData> result){
        container.removeAllViews();
        for (int i = 0; i < result.size(); i++){
            View itemView = inflater.inflate(R.layout.item_measure_bmi_value, container, false);
            TextView heightView = (TextView) itemView.findViewById(R.id.tv_height);
            TextView weightView = (TextView) itemView.findViewById(R.id.tv_weight);
            TextView bmiView = (TextView) itemView.findViewById(R.id.tv_bmi);
            View dividerView = itemView.findViewById(R.id.divider_view);
            // Units are added only to non-empty values: height "170" becomes "170cm", while a null
            // or empty height stays blank instead of showing a bare "cm". Weight follows the same
            // rule with "kg".
            heightView.setText(TextUtils.isEmpty(result.get(i).height) ? "" : String.format("%scm",result.get(i).height));
            weightView.setText(TextUtils.isEmpty(result.get(i).weight) ? "" : String.format("%skg",result.get(i).weight));
            // BMI is shown as given, with null or empty turned into a blank string.
            bmiView.setText(TextUtils.isEmpty(result.get(i).bmi) ? "" : result.get(i).bmi);
            // The last row hides its divider: with 2 readings, only row 0 shows one.
            dividerView.setVisibility( i == result.size() - 1 ? View.GONE : View.VISIBLE);
            container.addView(itemView);
        }

    }
}
