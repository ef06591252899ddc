/*
 * Round image view built on RoundedImageView. Code-created instances are always oval, while
 * XML-inflated ones default to oval unless riv_oval is set.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.belvalin.hs.g.fdm.common.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆形图片；布局中可用 riv_oval="false" 加 riv_corner_radius 改为圆角
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
        setOval(true);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor has already applied the other attributes. Here riv_oval is read
        // again with a default of true, so a layout that omits it still gets a circle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        setOval(typedArray.getBoolean(R.styleable.RoundedImageView_riv_oval, true));
        typedArray.recycle();
    }
}
