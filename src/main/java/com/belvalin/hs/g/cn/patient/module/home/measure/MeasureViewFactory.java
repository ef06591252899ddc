/*
 * Lets MeasureGroupBuilder swap in a custom value display for a context.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;

public interface MeasureViewFactory {
    MeasureView createView(Context context);
}
