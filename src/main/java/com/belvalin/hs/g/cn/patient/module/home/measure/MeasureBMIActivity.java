/*
 * Form screen for adding a BMI entry. Two MeasureGroup pickers feed heightValue and weightValue,
 * and each change refreshes the label from MeasureApi.getBmiLabel. A date wheel fills the
 * test-time text, and the title-bar action submits. initView must run before initData, because
 * initData binds the date picker to testTimeView and writes to bmiView. On a successful submit the
 * screen closes and posts a MeasureSuccessEvent with code 3 carrying the current label.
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

public class MeasureBMIActivity extends BaseActivity {

    private TextView testTimeView;
    private TextView bmiView;
    private DateWheelPicker dateWheelPicker;
    /**
     * Formats only the default test time; the date wheel writes into the same TextView, so submit
     * sends whatever text that view holds at the time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout weightContainer;
    private LinearLayout heightContainer;
    private MeasureApi measureApi;
    /**
     * Starting at 170 and 70 matches the setValue defaults in setupPickers, so the first label and
     * an untouched submit use the values the pickers display.
     */
    private int heightValue = 170;
    private int weightValue = 70;
    /**
     * The builders are kept in fields, but the groups built from them are only added to the
     * containers and are not stored.
     */
    private MeasureGroup.MeasureGroupBuilder heightPicker;
    private MeasureGroup.MeasureGroupBuilder weightPicker;

    @Override
    protected void initData(Bundle savedInstanceState) {
        measureApi = new MeasureApi();
        dateWheelPicker = new DateWheelPicker(this, DateWheelPicker.DateType.YEAR_MONTH_DAY,
                1900, Calendar.getInstance().get(Calendar.YEAR));
        dateWheelPicker.bindTextView(testTimeView);
        setupPickers();
        testTimeView.setText(dateFormat.format(new Date()));
        // Shows the label for the starting 170/70 pair before the user moves either picker.
        bmiView.setText(measureApi.getBmiLabel(heightValue, weightValue));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_measure_bmi);
        titleBar.setTitle("添加BMI");
        titleBar.addAction(new TextAction("添加") {
            @Override
            public void onClick(View view) {
                MeasureBMIActivity.this.submit();
            }
        });
        bmiView = (TextView) this.findViewById(R.id.tv_bmi);
        testTimeView = (TextView) this.findViewById(R.id.tv_test_time);
        heightContainer = (LinearLayout) this.findViewById(R.id.ll_measure_height);
        weightContainer = (LinearLayout) this.findViewById(R.id.ll_measure_weight);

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
        heightPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setValue(170)
                .setRange(100, 230)
                .setUnit("cm")
                .setValueListener(new MeasureGroup.ThresholdListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // The picker reports a float and the cast truncates it, so 172.9 becomes
                        // 172; the label is then recomputed with the current weight.
                        heightValue = (int) value;
                        bmiView.setText(measureApi.getBmiLabel(heightValue, weightValue));
                    }
                });
        // Clearing first keeps a repeated setupPickers call from stacking a second picker in the
        // same container.
        heightContainer.removeAllViews();
        heightContainer.addView(heightPicker.build().getGroupView());

        weightPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setValue(70)
                .setUnit("kg")
                .setInputType(MeasureGroup.ValueType.INT)
                .setRange(20, 150)
                .setValueListener(new MeasureGroup.ThresholdListener() {
                    @Override
                    public void onValueChanged(float value) {
                        weightValue = (int) value;
                        bmiView.setText(measureApi.getBmiLabel(heightValue, weightValue));
                    }
                });
        weightContainer.removeAllViews();
        weightContainer.addView(weightPicker.build().getGroupView());
    }

    private void submit() {
        // The text is trimmed so that a value of only spaces counts as no test time.
        if (TextUtils.isEmpty(testTimeView.getText().toString().trim())) {
            DialogUtils.showToast(this, "请选择测量时间");
            return;
        }
        // Height and weight are sent as integer strings such as "170" and "70", together with the
        // trimmed date text.
        new MeasureApi().submitBmi(String.valueOf(heightValue),
                String.valueOf(weightValue),
                testTimeView.getText().toString().trim(),
                new ActivityCallback(this) {
                    @Override
                    public void onComplete() {
                        // success is a field inherited from ActivityCallback, and super.onComplete
                        // runs before this screen acts on it.
                        super.onComplete();
                        if (success) {
                            MeasureBMIActivity.this.finish();
                            // The label is recomputed from the fields at completion, so it
                            // reflects the height and weight held when the request finishes.
                            EventBus.getDefault().post(new MeasureSuccessEvent(3,
                                    measureApi.getBmiLabel(heightValue, weightValue)));
                        }
                    }
                });
    }
}
