/*
 * Supplies the stock MeasureView for a measure group: every call builds a new MeasureValueView on
 * the given context.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;

import com.belvalin.hs.g.cn.patient.view.MeasureValueView;

public class DefaultMeasureViewFactory implements MeasureViewFactory {
    @Override
    public MeasureView createView(Context context) {
        return new MeasureValueView(context);
    }
}
