/*
 * Lets MeasureGroupBuilder swap in a custom ruler for each number type.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;

public interface MeasureRulerFactory {
    MeasureRuler createRuler(Context context, MeasureGroup.ValueType inputType);
}
