/*
 * Shows the latest blood-pressure, blood-sugar and BMI values and routes to the measuring and
 * history screens. initView sets the layout, binds the three value labels and registers the
 * activity as click listener on seven views. initData then fills the labels from strings in the
 * launching Intent. A MeasureSuccessEvent makes loadRecentMeasures query MeasureApi, with the
 * loading and error-toast hooks switched off, and overwrite the labels with the returned values.
 * Clicks open the history screen, sometimes with an extra_position, or one of the three measuring
 * activities.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.MeasureApi;
import com.belvalin.hs.g.cn.patient.entity.RecentMeasureData;
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;

import org.greenrobot.eventbus.Subscribe;

public class MeasureHomeNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching Intent and used only to fill the labels in initData.
     */
    private String bloodPressureValue;
    private String bloodSugarValue;
    private String bmiValue;
    private TextView bloodPressureView;
    private TextView bloodSugarView;
    private TextView bmiView;
    private MeasureApi measureApi;


    /**
     * Labels change only inside onSuccess, and a null payload leaves them unchanged, so they keep
     * their earlier text unless data arrives.
     */
    private void loadRecentMeasures(){
        measureApi.getMeasures(new RequestCallback<RecentMeasureData>(){
            @Override
            public void onSuccess(RecentMeasureData data) {
                super.onSuccess(data);
                if(data != null){
                    bloodPressureView.setText(data.lastPressure);
                    bloodSugarView.setText(data.lastBloodSugar);
                    bmiView.setText(data.lastBmi);
                }
            }

            // Both hooks return false for this call, so the refresh uses neither the loading nor
            // the error-toast behaviour of RequestCallback.
            @Override
            public boolean shouldShowLoading() {
                return false;
            }

            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        measureApi = new MeasureApi();

        bloodPressureValue = getIntent().getStringExtra("extra_bp_value");
        bloodSugarValue = getIntent().getStringExtra("extra_bs_value");
        bmiValue = getIntent().getStringExtra("extra_bmi_value");

        bloodPressureView.setText(bloodPressureValue);
        bloodSugarView.setText(bloodSugarValue);
        bmiView.setText(bmiValue);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_measure_home_new);
        titleBar.setTitle("体征测量");

        bloodPressureView = (TextView) findViewById(R.id.tv_blood_presure_value);
        bloodSugarView = (TextView) findViewById(R.id.tv_blood_sugar_value);
        bmiView = (TextView) findViewById(R.id.tv_bmi_value);

        // The three buttons start measuring screens; the four views registered below open the
        // history screen.
        findViewById(R.id.btn_measure_blood_pressure).setOnClickListener(this);
        findViewById(R.id.btn_measure_blood_sugar).setOnClickListener(this);
        findViewById(R.id.btn_measure_bmi).setOnClickListener(this);

        findViewById(R.id.tv_more_record).setOnClickListener(this);
        findViewById(R.id.ll_blood_pressure).setOnClickListener(this);
        findViewById(R.id.ll_blood_sugar).setOnClickListener(this);
        findViewById(R.id.ll_bmi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_more_record opens history without extra_position. The summary rows send 1 for blood
        // pressure, 0 for blood sugar and 2 for BMI. Any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_more_record:
                startActivity(new Intent(this, MeasureHistoryNewActivity.class));
                break;
            //pos 的值为对应的tab的值
            case R.id.ll_blood_pressure:
                startActivity(new Intent(this, MeasureHistoryNewActivity.class).
                    putExtra("extra_position", 1));
                break;
            case R.id.btn_measure_blood_pressure:
                startActivity(new Intent(this, MeasureBloodPressureActivity.class));
                break;
            case R.id.ll_blood_sugar:
                startActivity(new Intent(this, MeasureHistoryNewActivity.class).
                    putExtra("extra_position", 0));
                break;
            case R.id.btn_measure_blood_sugar:
                startActivity(new Intent(this, MeasureBloodSugarActivity.class));
                break;
            case R.id.ll_bmi:
                startActivity(new Intent(this, MeasureHistoryNewActivity.class).
                    putExtra("extra_position", 2));
                break;
            case R.id.btn_measure_bmi:
                startActivity(new Intent(this, MeasureBMIActivity.class));
                break;
        }
    }

    /**
     * 三种体征上传数据之后调用
     */
    @Subscribe
    public void onEvent(MeasureSuccessEvent event){
        // Refetches all three values instead of reading them from the event, so every label is
        // refreshed whichever measurement was uploaded.
        loadRecentMeasures();
    }

}
