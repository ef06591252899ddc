/*
 * Item decoration for a linear RecyclerView that puts a divider only between adjacent items.
 * hasDividerAfter decides per adapter position. getItemOffsets reserves dividerHeight after such
 * an item, and onDraw paints the drawable into that gap. With a HeaderFooterAdapter, the dividers
 * next to headers and the one before the footer follow the two switchable flags.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线，与 ListView 的 divider、headerDividersEnabled、footerDividersEnabled 相同：
 * 分隔线画在相邻两项之间，header 之后、footer 之前的分隔线可以关闭
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    /** 0 水平列表，1 竖直列表 */
    private final int orientation;
    /**
     * Thickness in pixels, used both for the reserved gap and for the drawn bounds, regardless of
     * the drawable's own size.
     */
    private final int dividerHeight;

    /**
     * Both flags default to true, so every gap gets a divider until a flag is turned off.
     */
    private boolean headerDividersEnabled = true;
    private boolean footerDividersEnabled = true;

    public ListDividerDecoration(Context context, int orientation, int dividerRes, int dividerHeight) {
        // A resource of 0 leaves the drawable null, which disables both the offsets and the
        // drawing.
        this.divider = dividerRes != 0 ? ContextCompat.getDrawable(context, dividerRes) : null;
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        headerDividersEnabled = enabled;
    }

    public void setFooterDividersEnabled(boolean enabled) {
        footerDividersEnabled = enabled;
    }

    /**
     * Example with 2 headers, 5 items and 1 footer, so the count is 8. Positions 0 and 1 follow
     * the header flag, and 2 to 5 always get a divider. Position 6, just before the last position,
     * follows the footer flag, and 7 gets none.
     */
    private boolean hasDividerAfter(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (divider == null || adapter == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        int count = adapter.getItemCount();
        if (position >= count - 1) {
            return false;
        }
        if (adapter instanceof BaseRecyclerView.HeaderFooterAdapter) {
            BaseRecyclerView.HeaderFooterAdapter wrapper = (BaseRecyclerView.HeaderFooterAdapter) adapter;
            if (position < wrapper.getHeaderCount()) {
                return headerDividersEnabled;
            }
            if (wrapper.getFooterCount() > 0 && position == count - 2) {
                return footerDividersEnabled;
            }
        }
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION and gets no gap.
        if (hasDividerAfter(parent, parent.getChildAdapterPosition(view))) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // A horizontal list reserves space on the right of the item; a vertical one
                // reserves it below.
                outRect.set(0, 0, dividerHeight, 0);
            } else {
                outRect.set(0, 0, 0, dividerHeight);
            }
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // hasDividerAfter returns false when the drawable is null, so the draw calls below
            // never see a null divider.
            if (!hasDividerAfter(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Margins and translation are added so the divider sits in the reserved gap and
                // moves with items during animations.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, child.getTop(), left + dividerHeight, child.getBottom());
            } else {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(child.getLeft(), top, child.getRight(), top + dividerHeight);
            }
            divider.draw(c);
        }
    }
}
