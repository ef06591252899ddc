/*
 * Turns a horizontal ViewPager into a vertical one. Touch events have their axes swapped before
 * the pager sees them, and each page transform cancels the horizontal slide and replaces it with a
 * vertical one.
 */
package com.belvalin.hs.g.cn.patient.view.verticaltablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下滑动翻页的 ViewPager
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Installs the vertical transform even when no custom transformer is supplied.
        setPageTransformer(true, null);
    }

    /**
     * 页面按竖向排列，再叠加传入的变换
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer(transformer));
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Scales each axis to the other's range, so the swap is its own inverse: applying it
            // twice restores the original point.
            float newX = (event.getY() / height) * width;
            float newY = (event.getX() / width) * height;
            event.setLocation(newX, newY);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Restores the coordinates because the same event object goes on to children or to
        // onTouchEvent.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    private static class VerticalTransformer implements PageTransformer {
        private final PageTransformer transformer;

        VerticalTransformer(PageTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public void transformPage(View page, float position) {
            // Resets the vertical offset so the addition below does not pile up across frames.
            page.setTranslationY(0);
            if (transformer != null) {
                transformer.transformPage(page, position);
            }
            // At position 1 the pager shifts the page one width to the right; -width cancels that,
            // and +height places the page one height below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getTranslationY() + position * page.getHeight());
        }
    }
}
