/*
 * ViewPager that ignores swipe gestures while scrollBlocked is true, leaving page changes to code
 * such as setCurrentItem.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不支持滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Package-private and true by default; when false the pager behaves normally.
     */
    boolean scrollBlocked = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When blocked, super never sees the event and returning false lets child views keep
        // receiving touches.
        return !scrollBlocked && super.onInterceptTouchEvent(ev);
    }

    /**
     * 不处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scrollBlocked && super.onTouchEvent(ev);
    }

}
