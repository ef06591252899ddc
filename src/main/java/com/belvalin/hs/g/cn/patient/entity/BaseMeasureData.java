/*
 * Abstract contract that lets a measurement entry supply a display label and a value as strings.
 */
package com.belvalin.hs.g.cn.patient.entity;

public abstract class BaseMeasureData {

    public abstract String getName();

    public abstract String getValue();
}
