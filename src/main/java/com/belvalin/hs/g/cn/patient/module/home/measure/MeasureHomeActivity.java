/*
 * Entry screen for measurements: it lists the latest readings and opens the add screens or the
 * tabbed history when their rows are tapped. initData fills the latest-data area from
 * measureApi.getSampleHistory(), with one inflated block per history item and one row per measured
 * value inside each block. A single onClick handles the four registered views by id.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.MeasureApi;
import com.belvalin.hs.g.cn.patient.entity.MeasureHistoryListResponse;

import java.util.List;

public class MeasureHomeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout latestDataContainer;
    private LayoutInflater inflater;
    private MeasureApi measureApi;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);
        measureApi = new MeasureApi();
        // Runs after initView, so latestDataContainer has already been found.
        addHistoryItems(measureApi.getSampleHistory());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_measure_home);
        titleBar.setTitle("体征测量");
        latestDataContainer = (LinearLayout) this.findViewById(R.id.ll_latest_measure_data);
        this.findViewById(R.id.ll_measure_blood_sugar).setOnClickListener(this);
        this.findViewById(R.id.ll_measure_pressure).setOnClickListener(this);
        this.findViewById(R.id.ll_measure_bmi).setOnClickListener(this);
        this.findViewById(R.id.tv_more_record).setOnClickListener(this);
    }

    private void addHistoryItems(List<MeasureHistoryListResponse.MeasureHistoryItem> historyItems) {
        // The area is cleared before the null check, so a null or empty list leaves it blank
        // instead of showing old rows.
        latestDataContainer.removeAllViews();
        if (historyItems == null || historyItems.isEmpty()) return;
        for (MeasureHistoryListResponse.MeasureHistoryItem historyItem : historyItems) {
            // Inflated with the container as parent for layout params but not attached; addView
            // attaches it.
            View historyView = inflater.inflate(R.layout.item_measure_history, latestDataContainer, false);
            latestDataContainer.addView(historyView);
            ((TextView) historyView.findViewById(R.id.tv_date)).setText(historyItem.date);
            addMeasureItems((LinearLayout) historyView.findViewById(R.id.ll_measure_container), historyItem.values);
        }
    }

    private void addMeasureItems(LinearLayout container, List<MeasureHistoryListResponse.MeasureItem> measureItems) {
        container.removeAllViews();
        // A history item with no values hides its value box entirely.
        if (measureItems == null || measureItems.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        for (int i = 0; i < measureItems.size(); i++) {
            View measureView = inflater.inflate(R.layout.item_measure_value, container, false);
            TextView itemNameView = (TextView) measureView.findViewById(R.id.tv_measure_item_name);
            TextView itemValueView = (TextView) measureView.findViewById(R.id.tv_measure_item_value);
            View dividerView = measureView.findViewById(R.id.divider_view);
            itemNameView.setText(measureItems.get(i).name);
            itemValueView.setText(measureItems.get(i).value);
            // Hides the divider under the last row; with three values, only rows 0 and 1 show one.
            dividerView.setVisibility(i == measureItems.size() - 1 ? View.GONE : View.VISIBLE);
            container.addView(measureView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_record:
                // No extra_position is passed, so the history screen opens on its first tab.
                startActivity(new Intent(this, MeasureHistoryNewActivity.class));
                break;
            case R.id.ll_measure_pressure:
                startActivity(new Intent(MeasureHomeActivity.this, MeasureBloodPressureActivity.class));
                break;
            case R.id.ll_measure_blood_sugar:
                startActivity(new Intent(MeasureHomeActivity.this, MeasureBloodSugarActivity.class));
                break;
            case R.id.ll_measure_bmi:
                startActivity(new Intent(MeasureHomeActivity.this, MeasureBMIActivity.class));
                break;
            default:
                break;
        }
    }
}
