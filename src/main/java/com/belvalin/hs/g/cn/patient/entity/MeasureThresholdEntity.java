/*
 * Describes when a measurement counts as abnormal, either as low and high ranges or as a
 * two-element threshold. The ruler view reads ranges first and ignores threshold when ranges is
 * set.
 */
package com.belvalin.hs.g.cn.patient.entity;

/**
 * 测量值的异常范围
 */
public class MeasureThresholdEntity {
    public String name;
    /**
     * {{偏低的最小值, 偏低的最大值}, {偏高的最小值, 偏高的最大值}}
     */
    public float[][] ranges;
    /**
     * Read as the lower and upper normal bounds; with fewer than two elements, no value is
     * flagged.
     */
    public float[] threshold;
    public int pointInTime;
    /**
     * When true, a value equal to the upper bound is normal; when false, it is abnormal.
     */
    public boolean canEqualMaxValue = true;
    /**
     * 偏低、偏高两个方向都有异常范围
     */
    public boolean twoWay;

    public MeasureThresholdEntity(String name, float[][] ranges, int pointInTime) {
        this.name = name;
        this.ranges = ranges;
        this.pointInTime = pointInTime;
        this.twoWay = ranges != null && ranges.length > 1;
    }

    public MeasureThresholdEntity(float[] threshold) {
        this.threshold = threshold;
    }

    public MeasureThresholdEntity(float[][] thresholdRange) {
        this.ranges = thresholdRange;
        this.twoWay = thresholdRange != null && thresholdRange.length > 1;
    }

    public MeasureThresholdEntity setCanEqualMaxValue(boolean canEqualMaxValue) {
        this.canEqualMaxValue = canEqualMaxValue;
        return this;
    }
}
