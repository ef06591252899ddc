/*
 * Adapts ViewPager pages to plain Views and reuses the ones the pager removes. destroyItem queues
 * a removed page, and instantiateItem hands the oldest queued one to getView as convertView, or
 * null when none is queued.
 */
package com.belvalin.hs.g.fdm.common.view.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 以 View 为页面的 PagerAdapter，移出的页面会在 {@link #getView(int, View, ViewGroup)} 中复用
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycledViews = new LinkedList<View>();

    /**
     * @param convertView 可复用的页面，没有时为 null
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A queued view may have shown any position, so getView must rebind all of its content.
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
