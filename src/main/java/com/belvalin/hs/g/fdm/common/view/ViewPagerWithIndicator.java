/*
 * Shows a swipeable row of images from URLs with dots along the bottom, and can turn pages on a
 * timer. setData installs a fresh adapter and rebuilds the dots, and the page-change listener
 * keeps the highlighted dot in step with the pager. Auto scroll is one Runnable posted on this
 * view: startAutoScroll enables it, page changes and reattaching reschedule it a full interval
 * out, and detaching cancels it. Images are drawn by the ImageLoader given to setData.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.pager.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：ViewPager + 底部圆点指示器，可自动翻页
 */
public class ViewPagerWithIndicator extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * Sizes in dp, turned into pixels as dp times density plus 0.5, truncated: at density 1.5 a 6
     * dp dot is 9 px.
     */
    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 4;
    private static final int INDICATOR_MARGIN_DP = 8;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    private ImageLoader imageLoader;
    /**
     * Never null: setData swaps a null list for an empty one.
     */
    private List<String> urls = new ArrayList<String>();
    private OnPageClickListener pageClickListener;

    /**
     * Milliseconds between automatic turns; it stays 0 until startAutoScroll sets it.
     */
    private int interval;
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = urls.size();
            if (count > 1) {
                // Wraps to the first page after the last: with 3 pages, item 2 goes to (2+1)%3 =
                // 0; with 0 or 1 pages nothing moves but the task keeps rescheduling.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, interval);
        }
    };

    public ViewPagerWithIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        viewPager = new ViewPager(context);
        // Added before the dot row, so the FrameLayout draws the dots on top of the pager.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // At density 2 the 8 dp margin is 16 px.
        lp.bottomMargin = (int) (INDICATOR_MARGIN_DP * density + 0.5f);
        addView(indicatorLayout, lp);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                // Runs for swipes as well as timed turns, so a page the user just swiped to stays
                // for a full interval.
                if (autoScroll) {
                    // 翻页后重新计时
                    removeCallbacks(scrollTask);
                    postDelayed(scrollTask, interval);
                }
            }
        });
    }

    /**
     * Can be called again to replace the images. The loader must be non-null whenever urls has
     * entries, since getView uses it for each page.
     */
    public void setData(ImageLoader imageLoader, List<String> urls, OnPageClickListener listener) {
        this.imageLoader = imageLoader;
        this.urls = urls != null ? urls : new ArrayList<String>();
        this.pageClickListener = listener;

        viewPager.setAdapter(new ImagePagerAdapter());
        buildDots();
        selectDot(viewPager.getCurrentItem());
    }

    /**
     * @param delay    第一次翻页前的等待时间（毫秒）
     * @param interval 之后每次翻页的间隔（毫秒）
     */
    public void startAutoScroll(int delay, int interval) {
        this.interval = interval;
        autoScroll = true;
        // Removing first cancels any earlier schedule, so repeated calls do not leave two timers
        // running.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, delay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scrollTask);
            // Resumes with a full interval, not the first delay, after the view returns to a
            // window.
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending turns but keeps autoScroll set, so reattaching restarts them.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        indicatorLayout.removeAllViews();
        if (urls.size() <= 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (DOT_SIZE_DP * density + 0.5f);
        int margin = (int) (DOT_MARGIN_DP * density + 0.5f);
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            indicatorLayout.addView(dot, lp);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others are white at alpha 0x80; a position
            // with no matching dot leaves every dot dim.
            drawable.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            View dot = indicatorLayout.getChildAt(i);
            dot.setBackgroundDrawable(drawable);
            dot.setSelected(i == position);
        }
    }

    private class ImagePagerAdapter extends BasePagerAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            // In this adapter a recycled view is always an ImageView created below.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The listener is replaced on every bind so a reused view reports its new position.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(v, position);
                    }
                }
            });
            imageLoader.display(imageView, urls.get(position));
            return imageView;
        }

        @Override
        public int getCount() {
            return urls.size();
        }
    }
}
