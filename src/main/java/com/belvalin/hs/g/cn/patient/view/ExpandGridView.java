/*
 * A GridView that measures tall enough for all its rows, so it can sit inside a scrolling parent
 * and show every item without scrolling itself.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandGridView extends GridView {
    public ExpandGridView(Context context)
    {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field can hold,
        // and AT_MOST lets the grid take as much of it as its rows need.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
