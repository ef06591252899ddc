/*
 * Pairs a type code, one of the TYPE_ constants valued 1 to 3, with a value kept as a string.
 */
package com.belvalin.hs.g.cn.patient.entity.event;

public class MeasureSuccessEvent {
    public int type;
    public String value;
    public static final int TYPE_BS = 0x02;
    public static final int TYPE_BP = 0x01;
    public static final int TYPE_BMI = 0x03;

    public MeasureSuccessEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
