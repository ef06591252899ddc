/*
 * Abstract FrameLayout base for a tab; concrete subclasses must supply the Checkable methods
 * setChecked, isChecked and toggle.
 */
package com.belvalin.hs.g.cn.patient.view.verticaltablayout;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

public abstract class VerticalTab extends FrameLayout implements Checkable {
    public VerticalTab(Context context) {
        super(context);
    }
}
