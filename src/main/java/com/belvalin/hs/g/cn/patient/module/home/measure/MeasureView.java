package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.view.View;

/**
 * Value display paired with a ruler. setCurrentVal receives scroll values, and setCurrentColor
 * receives colour resource ids, not colour values.
 */
public interface MeasureView {

    /**
     * 把listener通过MeasureView设置到里面
     *
     * @param listener
     */
    void setValueListener(MeasureGroup.ValueChangeListener listener);

    View getView();

    /**
     * 设置显示的单位
     *
     * @param unit 单位
     */
    void setUnit(String unit);

    /**
     * 根据所取范围变化字体颜色
     *
     * @param v
     */
    void setCurrentColor(int v);

    /**
     * 当滑动了尺子时，改变Measure中的数值
     *
     * @param val 改变后的数值
     */
    void setCurrentVal(float val);

    /**
     * 设置手动输入的数字类型
     *
     * @param type 数字类型
     */
    void setInputType(MeasureGroup.ValueType type);

    /**
     * @param min 可测量最小值
     * @param max 可测量最大值
     */
    void setRange(float min, float max);
}
