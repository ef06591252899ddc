/*
 * Supplies the stock MeasureRuler for a measure group: every call builds a new MeasureRulerView
 * for the context and number type.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;

import com.belvalin.hs.g.cn.patient.view.MeasureRulerView;

public class DefaultRulerFactory implements MeasureRulerFactory {
    @Override
    public MeasureRuler createRuler(Context context, MeasureGroup.ValueType inputType) {
        return new MeasureRulerView(context, inputType);
    }
}
