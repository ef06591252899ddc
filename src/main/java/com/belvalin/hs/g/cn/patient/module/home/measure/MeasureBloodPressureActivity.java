/*
 * Form screen for adding a blood-pressure entry. Two MeasureGroup pickers write systolicValue and
 * diastolicValue, a TestPeriodSelector sets selectedPoint, and a date wheel fills the test-time
 * text. initData uses views found in initView, so initView must have run first. submit requires
 * both a test time and a selected point before it sends the readings through MeasureApi. On
 * success it closes the screen and posts a MeasureSuccessEvent with code 1 and a
 * systolic/diastolic string.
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
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.g.fdm.common.callback.ActivityCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.titlebar.TextAction;
import com.belvalin.hs.g.fdm.common.view.wheelview.DateWheelPicker;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MeasureBloodPressureActivity extends BaseActivity {

    private TestPeriodSelector periodSelector;
    private DateWheelPicker dateWheelPicker;
    private TextView testTimeView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout systolicContainer;
    private LinearLayout diastolicContainer;
    private int systolicValue = 110;
    private int diastolicValue = 80;
    /**
     * Stays null until the period selector reports a choice; submit refuses to send while it is
     * empty, so there is no default point.
     */
    private String selectedPoint;
    private MeasureApi measureApi;

    @Override
    protected void initData(Bundle savedInstanceState) {
        measureApi = new MeasureApi();
        dateWheelPicker = new DateWheelPicker(this, DateWheelPicker.DateType.YEAR_MONTH_DAY,
                1900, Calendar.getInstance().get(Calendar.YEAR));
        dateWheelPicker.bindTextView(testTimeView);
        periodSelector = new TestPeriodSelector(this, findViewById(R.id.ll_blood_pressure_test_period));
        periodSelector.setPeriodListener(new TestPeriodSelector.PeriodSelectionListener() {
            @Override
            public void onPeriodSelected(int point) {
                // The point is stored as a string because submitBloodPressure takes it as text.
                selectedPoint = String.valueOf(point);
            }
        });
        setupPickers();
        testTimeView.setText(dateFormat.format(new Date()));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_measure_blood_pressure);
        titleBar.setTitle("添加血压");
        titleBar.addAction(new TextAction("添加") {
            @Override
            public void onClick(View view) {
                MeasureBloodPressureActivity.this.submit();
            }
        });
        testTimeView = (TextView) this.findViewById(R.id.tv_test_time);
        systolicContainer = (LinearLayout) this.findViewById(R.id.ll_measure_systolic_pressure);
        diastolicContainer = (LinearLayout) this.findViewById(R.id.ll_measure_diastolic_pressure);

        findViewById(R.id.ll_test_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateWheelPicker != null) {
                    dateWheelPicker.show();
                }
            }
        });
    }

    private void setupPickers() {
        MeasureGroup systolicGroup = new MeasureGroup.MeasureGroupBuilder(this)
                .setValue(110)
                .setThreshold(new float[][]{new float[]{60, 90}, new float[]{140, 250}})
                .setRange(60, 250)
                .setCanEqualMaxValue(false)
                .setValueListener(new MeasureGroup.ThresholdListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // The cast truncates the float, so 119.6 is stored as 119.
                        systolicValue = (int) value;
                    }
                }).build();
        // Clearing first keeps a repeated setupPickers call from adding a second group to the
        // container.
        systolicContainer.removeAllViews();
        systolicContainer.addView(systolicGroup.getGroupView());

        MeasureGroup diastolicGroup = new MeasureGroup.MeasureGroupBuilder(this)
                .setValue(80)
                .setRange(30, 180)
                .setCanEqualMaxValue(false)
                .setThreshold(new float[][]{new float[]{30, 60}, new float[]{90, 180}})
                .setValueListener(new MeasureGroup.ThresholdListener() {
                    @Override
                    public void onValueChanged(float value) {
                        diastolicValue = (int) value;
                    }
                }).build();
        diastolicContainer.removeAllViews();
        diastolicContainer.addView(diastolicGroup.getGroupView());
    }

    private void submit() {
        // The text is trimmed so that only spaces counts as no test time; the time is checked
        // before the point.
        if (TextUtils.isEmpty(testTimeView.getText().toString().trim())) {
            DialogUtils.showToast(this, "请选择测量时间");
            return;
        }
        if (TextUtils.isEmpty(selectedPoint)) {
            DialogUtils.showToast(this, "请选择测量点");
            return;
        }
        // The call takes diastolic before systolic, followed by the date text and the point; keep
        // this order when changing either reading.
        new MeasureApi().submitBloodPressure(String.valueOf(diastolicValue), String.valueOf(systolicValue),
                testTimeView.getText().toString().trim(), selectedPoint, new ActivityCallback(this) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (success) {
                            MeasureBloodPressureActivity.this.finish();
                            // Posts a string such as "120/80mmHg" with systolic first, the reverse
                            // of the order sent to the API.
                            EventBus.getDefault().post(new MeasureSuccessEvent(1,
                                    String.format("%d/%dmmHg", systolicValue, diastolicValue)));
                        }
                    }
                });
    }
}
