/*
 * Turns clicks on two radio buttons inside a supplied root view into a numeric test period and
 * reports changes to a listener. Each click reads the group's checked id, maps it to 1 or 2, and
 * notifies the listener only when that number differs from the last one reported.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.belvalin.hs.g.cn.patient.R;

public class TestPeriodSelector implements View.OnClickListener {
    private Context context;
    private View rootView;
    private RadioGroup testPeriodGroup;
    private PeriodSelectionListener listener;
    /**
     * Last period passed to the listener; it stays -1 until the first report.
     */
    private int selectedPeriod = -1;

    /*
    构造方法
     */
    public TestPeriodSelector(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.bindViews();
    }

    /*
    绑定控件
     */
    private void bindViews() {
        this.testPeriodGroup = (RadioGroup) this.rootView.findViewById(R.id.rg_test_period);
        this.rootView.findViewById(R.id.rb_breakfast_bf).setOnClickListener(this);
        this.rootView.findViewById(R.id.rb_sleep_bf).setOnClickListener(this);
    }

    /*
    获取测量时段
     */
    public int getSelectedPeriod() {
        // rb_breakfast_bf maps to 1 and rb_sleep_bf maps to 2. Any other state, including nothing
        // checked, gives -1.
        if (this.testPeriodGroup.getCheckedRadioButtonId() == R.id.rb_breakfast_bf) {
            return 1;
        } else if (this.testPeriodGroup.getCheckedRadioButtonId() == R.id.rb_sleep_bf) {
            return 2;
        }
        return -1;
    }

    public void setPeriodListener(PeriodSelectionListener listener) {
        this.listener = listener;
    }

    /*
    RadioButton点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_breakfast_bf:
            case R.id.rb_sleep_bf:
                int period = this.getSelectedPeriod();
                // Suppresses repeats: with selectedPeriod -1, a click on rb_sleep_bf reports 2 and
                // stores it, and a second click finds 2 equal to 2 and stays silent. With no
                // listener set nothing is stored, so the first click after a listener is added
                // always reports.
                if (this.listener != null && period != selectedPeriod) {
                    selectedPeriod = period;
                    this.listener.onPeriodSelected(period);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the value computed by getSelectedPeriod whenever it changes from the last reported
     * value.
     */
    interface PeriodSelectionListener {
        void onPeriodSelected(int period);
    }
}
