/*
 * Subclasses the astuetz tab strip and adds nothing beyond its two constructors, which pass
 * straight to the library.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager 的标签栏，标签文字取自 adapter 的 getPageTitle
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
