package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.view.View;

import com.belvalin.hs.g.cn.patient.entity.MeasureThresholdEntity;

/**
 * Scale control in a MeasureGroup. setRange, setDefault and setThreshold arrive from a posted
 * runnable, and setValue arrives when the value view changes.
 */
public interface MeasureRuler {
    /**
     * 设置标尺默认显示的值
     *
     * @param value 默认显示的值
     */
    void setDefault(float value);

    /**
     * @param min 可测量最小值
     * @param max 可测量最大值
     */
    void setRange(float min, float max);

    /**
     * listen the measure ruler values and show 滑动到的刻度
     *
     * @param listener 标尺滑动变化的listener
     */
    void setScrollListening(final MeasureGroup.ScrollListener listener);

    /**
     * 设置正常值、异常值的范围
     *
     * @param threshold 正常值的范围
     */
    void setThreshold(final MeasureThresholdEntity threshold);

    /**
     * @param v 设置标尺显示值的用户手动输入
     */
    void setValue(float v);

    /**
     * @return 返回标尺当前值
     */
    float getCurrentVal();

    View getView();
}
