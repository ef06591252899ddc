/*
 * Form screen for adding a blood-glucose entry. One float MeasureGroup writes glucoseValue, and a
 * MealRadioController sets selectedPoint and applies the threshold entity that MeasureApi returns
 * for the chosen meal. A date wheel fills the test-time text. initData depends on views from
 * initView and builds the picker for meal 1 before any meal is chosen. submit needs both a test
 * time and a selected meal, and on success it closes the screen and posts a MeasureSuccessEvent
 * with code 2 and the value plus its unit.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.MeasureApi;
import com.belvalin.hs.g.cn.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.titlebar.TextAction;
import com.belvalin.hs.g.fdm.common.view.wheelview.DateWheelPicker;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MeasureBloodSugarActivity extends BaseActivity {

    private MealRadioController periodSelector;
    private DateWheelPicker dateWheelPicker;
    private TextView testTimeView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout contentContainer;
    /**
     * Matches the builder's setValue(6.0f), so an untouched picker submits 6.0.
     */
    private float glucoseValue = 6.0f;
    private String selectedPoint;
    private MeasureApi measureApi;
    /**
     * The builder is kept after build because applyThreshold changes its settings on each meal
     * choice; valuePicker is the group built from it.
     */
    private MeasureGroup.MeasureGroupBuilder thresholdPicker;
    private MeasureGroup valuePicker;

    @Override
    protected void initData(Bundle savedInstanceState) {
        measureApi = new MeasureApi();
        dateWheelPicker = new DateWheelPicker(this, DateWheelPicker.DateType.YEAR_MONTH_DAY,
                1900, Calendar.getInstance().get(Calendar.YEAR));
        dateWheelPicker.bindTextView(testTimeView);
        periodSelector = new MealRadioController(this, findViewById(R.id.ll_blood_sugar_test_period));
        periodSelector.setOnMealSelectedListener(new MealRadioController.OnMealSelectedListener() {
            @Override
            public void onMealSelected(int meal) {
                // The threshold is applied before selectedPoint is set. A null entity leaves the
                // previous threshold in place, but the meal is still recorded.
                MeasureThresholdEntity thresholdEntity = measureApi.getThresholdEntity(meal);
                applyThreshold(thresholdEntity);
                selectedPoint = String.valueOf(meal);
            }
        });
        // Meal 1 only decides the initial setCanEqualMaxValue value; selectedPoint stays null, so
        // the user must still pick a meal before submitting.
        setupGlucosePicker(1);
        testTimeView.setText(dateFormat.format(new Date()));
    }

    private void applyThreshold(MeasureThresholdEntity threshold) {
        // Returns early when MeasureApi has no entity for the meal, or when it is called before
        // setupGlucosePicker has created the builder.
        if (threshold == null || thresholdPicker == null) return;
        thresholdPicker.setCanEqualMaxValue(threshold.twoWay);
        thresholdPicker.setThreshold(threshold.ranges);
        // After the builder settings change, the built group is asked to recolour and its ruler is
        // handed the whole entity directly.
        valuePicker.refreshColor();
        valuePicker.getRuler().setThreshold(threshold);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_measure_blood_sugar);
        titleBar.setTitle("添加血糖");
        titleBar.addAction(new TextAction("添加") {
            @Override
            public void onClick(View view) {
                MeasureBloodSugarActivity.this.submit();
            }
        });
        testTimeView = (TextView) this.findViewById(R.id.tv_test_time);
        contentContainer = (LinearLayout) findViewById(R.id.ll_measure_content_view);

        findViewById(R.id.ll_test_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateWheelPicker != null) {
                    dateWheelPicker.show();
                }
            }
        });
    }

    private void setupGlucosePicker(int meal) {
        // The group is built only once; later calls reuse valuePicker and just re-add its view, so
        // the meal argument matters only on the first call.
        if (thresholdPicker == null) {
            thresholdPicker = new MeasureGroup.MeasureGroupBuilder(this)
                    .setValue(6.0f)
                    .setUnit("mmol/L")
                    .setInputType(MeasureGroup.ValueType.FLOAT)
                    .setRange(1, 34)
                    .setValueListener(new MeasureGroup.ThresholdListener() {
                        @Override
                        public void onValueChanged(float value) {
                            glucoseValue = value;
                        }
                    });
            // Only twoWay is applied here; the entity's ranges reach the picker later, through
            // applyThreshold, when a meal is chosen.
            MeasureThresholdEntity thresholdEntity = measureApi.getThresholdEntity(meal);
            if (thresholdEntity != null) {
                thresholdPicker.setCanEqualMaxValue(thresholdEntity.twoWay);
            }
            valuePicker = thresholdPicker.build();
        }
        contentContainer.removeAllViews();
        contentContainer.addView(valuePicker.getGroupView());
    }

    private void submit() {
        if (TextUtils.isEmpty(testTimeView.getText().toString().trim())) {
            DialogUtils.showToast(this, "请选择测量时间");
            return;
        }
        if (TextUtils.isEmpty(selectedPoint)) {
            DialogUtils.showToast(this, "请选择测量点");
            return;
        }
        // The float is sent in its Java string form, so 6.0f becomes "6.0", which is also the text
        // used in the success event.
        new MeasureApi().submitBloodSugar(String.valueOf(glucoseValue),
                testTimeView.getText().toString().trim(), selectedPoint, new ActivityCallback(this) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (success) {
                            MeasureBloodSugarActivity.this.finish();
                            EventBus.getDefault().post(new MeasureSuccessEvent(2,
                                    glucoseValue + "mmol/L"));
                        }
                    }
                });
    }
}
