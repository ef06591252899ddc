/*
 * Configures a RecyclerView from XML attributes into a linear, grid or staggered layout with a
 * divider decoration, and wraps any adapter set on it in HeaderFooterAdapter, which places an
 * optional header before and an optional footer after the inner adapter's items. The outer view
 * keeps the header, listeners, selector and spacing in its own fields so that each setAdapter call
 * copies them into a fresh wrapper, and later changes are forwarded to the current wrapper. The
 * wrapper shifts positions by the header count in both directions: inner change notifications move
 * up by it, while click callbacks and ids are translated back to inner positions. In grid style
 * the wrapper's span lookup gives header and footer the full row.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.g.fdm.common.R;

/**
 * Unified RecyclerView
 */
public class BaseRecyclerView extends RecyclerView {

    /**
     * Null until a non-null adapter is set, and reset to null when the adapter is cleared, so the
     * setters below only store their values while it is null.
     */
    private BaseRecyclerView.HeaderFooterAdapter wrapperAdapter;

    private BaseRecyclerView.OnItemClickListener onItemClickListener;
    private BaseRecyclerView.OnItemLongClickListener onItemLongClickListener;

    /**
     * Kept here so that a later setAdapter can hand the same views to the new wrapper.
     */
    private View headerView;
    private View footerView;

    /**
     * Drawable resource id used as background for inner items only; 0 means no background is set.
     */
    private int listSelector;
    private int divider;
    /**
     * Defaults to 1 px when the attribute is absent.
     */
    private int dividerHeight;

    /**
     * 0 selects a linear layout, 1 a grid and 2 a staggered grid, as the switch below reads it;
     * any other value installs no layout manager.
     */
    private int recyclerStyle;
    private int numColumns;
    private int orientation;

    /**
     * Applied as top and bottom margin (vertical) and left and right margin (horizontal) of every
     * inner item, so two adjacent rows are separated by twice the value, e.g. 8 px gives a 16 px
     * gap.
     */
    private int verticalSpacing;
    private int horizontalSpacing;

    private boolean headerDividersEnabled;
    private boolean footerDividersEnabled;

    public BaseRecyclerView(Context context) {
        // Without attributes every field keeps its Java default: recyclerStyle 0 and orientation
        // 0, which equals LinearLayoutManager.HORIZONTAL, so a view built from code alone is a
        // horizontal linear list with zero divider height and header and footer dividers off.
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseRecyclerView);
            listSelector = typedArray.getResourceId(R.styleable.BaseRecyclerView_android_listSelector, 0);
            divider = typedArray.getResourceId(R.styleable.BaseRecyclerView_android_divider, 0);
            dividerHeight = typedArray.getDimensionPixelSize(R.styleable.BaseRecyclerView_android_dividerHeight, 1);

            recyclerStyle = typedArray.getInt(R.styleable.BaseRecyclerView_recyclerStyle, 0);
            numColumns = typedArray.getInt(R.styleable.BaseRecyclerView_android_numColumns, 1);
            orientation = typedArray.getInt(R.styleable.BaseRecyclerView_android_orientation, LinearLayoutManager.VERTICAL);

            verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.BaseRecyclerView_android_verticalSpacing, 0);
            horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.BaseRecyclerView_android_horizontalSpacing, 0);

            headerDividersEnabled = typedArray.getBoolean(R.styleable.BaseRecyclerView_android_headerDividersEnabled, true);
            footerDividersEnabled = typedArray.getBoolean(R.styleable.BaseRecyclerView_android_footerDividersEnabled, true);

            // Returns the array to the framework pool; every read must come before this call.
            typedArray.recycle();
        }

        switch (recyclerStyle) {
            case 0: {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(orientation);
                setLayoutManager(layoutManager);
            }
            break;

            case 1: {
                // numColumns becomes the span count; it defaults to 1 when the attribute is
                // absent, giving a single-column grid.
                GridLayoutManager layoutManager = new GridLayoutManager(context, numColumns);
                layoutManager.setOrientation(orientation);
                setLayoutManager(layoutManager);
            }
            break;

            case 2: {
                // Unlike the other two styles, the staggered manager takes its orientation through
                // the constructor.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(numColumns, orientation);
                setLayoutManager(layoutManager);
            }
            break;
        }

        // orientation 0 is horizontal, anything else is vertical
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Both branches differ only in the orientation constant passed; the divider resource
            // id and height come straight from the attributes.
            ListDividerDecoration headerFooterDecoration = new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL, divider, dividerHeight);
            headerFooterDecoration.setFooterDividersEnabled(footerDividersEnabled);
            headerFooterDecoration.setHeaderDividersEnabled(headerDividersEnabled);
            addItemDecoration(headerFooterDecoration);
        } else {
            ListDividerDecoration headerFooterDecoration = new ListDividerDecoration(context, LinearLayoutManager.VERTICAL, divider, dividerHeight);
            headerFooterDecoration.setFooterDividersEnabled(footerDividersEnabled);
            headerFooterDecoration.setHeaderDividersEnabled(headerDividersEnabled);
            addItemDecoration(headerFooterDecoration);
        }

        // With no item animator, inserts, removals and changes are applied without animation.
        setItemAnimator(null);
    }

    /**
     * Passing null removes the header. With a wrapper present the whole list is refreshed, because
     * adding or removing the header shifts the position of every inner item by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        if (wrapperAdapter != null) {
            wrapperAdapter.setHeaderView(headerView);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Clearing the wrapper here means later header or listener changes are only stored until
        // the next non-null adapter arrives.
        if (adapter == null) {
            wrapperAdapter = null;
            super.setAdapter(null);
            return;
        }
        // A new wrapper is built on every call; its constructor registers an observer on the inner
        // adapter.
        wrapperAdapter = new BaseRecyclerView.HeaderFooterAdapter(this, adapter);
        wrapperAdapter.setOnItemClickListener(onItemClickListener);
        wrapperAdapter.setOnItemLongClickListener(onItemLongClickListener);
        wrapperAdapter.setHeaderView(headerView);
        wrapperAdapter.setFooterView(footerView);
        wrapperAdapter.setBackgroundRes(listSelector);
        wrapperAdapter.setMargins(verticalSpacing, horizontalSpacing);

        // Style 1 is the case where initAttributes installed a GridLayoutManager; the lookup is
        // set before the adapter so the first layout already gives header and footer a full row.
        if (recyclerStyle == 1) {
            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            layoutManager.setSpanSizeLookup(wrapperAdapter.getSpanSizeLookup(numColumns));
        }
        super.setAdapter(wrapperAdapter);
    }

    /**
     * Click handlers are attached to item views during binding, so items already on screen get the
     * listener only when they are rebound.
     */
    public void setOnItemClickListener(BaseRecyclerView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (wrapperAdapter != null) {
            wrapperAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setOnItemLongClickListener(BaseRecyclerView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
        if (wrapperAdapter != null) {
            wrapperAdapter.setOnItemLongClickListener(onItemLongClickListener);
        }
    }

    /**
     * Used only for header and footer; its type is what routes lifecycle callbacks away from the
     * inner adapter.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Positions are laid out as optional header, then inner items, then optional footer. Example:
     * header, 3 inner items and footer give 5 items; position 0 is the header, 1 to 3 map to inner
     * 0 to 2, and 4 is the footer.
     */
    public static class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerView.Adapter adapter;

        private OnItemClickListener onItemClickListener;
        private OnItemLongClickListener onItemLongClickListener;

        private View headerView;
        private View footerView;

        private int backgroundResId;

        private int verticalMargin;
        private int horizontalMargin;

        /**
         * Passed as the parent argument to the item click and long click listeners.
         */
        private RecyclerView recyclerView;

        private RecyclerView.AdapterDataObserver observer;

        public HeaderFooterAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            this.recyclerView = recyclerView;
            // Each inner notification is offset by the header count, e.g. with a header an insert
            // at inner position 2 becomes an insert at 3. The observer is kept in a field so it
            // can be unregistered on detach.
            adapter.registerAdapterDataObserver(observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    HeaderFooterAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    HeaderFooterAdapter.this.notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    HeaderFooterAdapter.this.notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    HeaderFooterAdapter.this.notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    HeaderFooterAdapter.this.notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
                }
            });
        }

        /**
         * After detaching, changes in the inner adapter no longer reach this wrapper.
         */
        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        /**
         * Gives views without params full width and content height; views that already have params
         * keep them.
         */
        private static void ensureLayoutParams(View v) {
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }

        public void setHeaderView(View headerView) {
            if (headerView != null) {
                ensureLayoutParams(headerView);
            }
            this.headerView = headerView;
        }

        public void setFooterView(View footerView) {
            if (footerView != null) {
                ensureLayoutParams(footerView);
            }
            this.footerView = footerView;
        }

        private View getHeaderView() {
            return headerView;
        }

        private View getFooterView() {
            return footerView;
        }

        /**
         * With a header only position 0 matches; without one the count is 0 and nothing matches.
         */
        private boolean isHeaderPosition(int position) {
            return position < getHeaderCount();
        }

        private boolean isFooterPosition(int position) {
            // The footer sits right after the last inner item, e.g. header plus 3 items puts it at
            // 4.
            return getFooterCount() != 0 && position == getHeaderCount() + adapter.getItemCount();
        }

        private int toWrappedPosition(int adapterPosition) {
            return adapterPosition - getHeaderCount();
        }

        public int getHeaderCount() {
            return headerView == null ? 0 : 1;
        }

        public int getFooterCount() {
            return footerView == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return getHeaderCount() + adapter.getItemCount() + getFooterCount();
        }

        // 111: header view type, 112: footer view type
        @Override
        public int getItemViewType(int position) {
            // Inner positions are shifted down by the header count. The inner adapter's own view
            // types must not be 111 or 112, or onCreateViewHolder would build header or footer
            // holders for them.
            return isHeaderPosition(position)
                    ? 111
                    : isFooterPosition(position)
                    ? 112
                    : adapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;

            switch (viewType) {

                case 111:
                    vh = new HeaderFooterViewHolder(getHeaderView());
                    break;

                case 112:
                    vh = new HeaderFooterViewHolder(getFooterView());
                    break;

                default:
                    vh = adapter.onCreateViewHolder(parent, viewType);
                    // Margins are written into the item's existing params object in place, and
                    // only for inner items and only when a spacing is nonzero.
                    if (verticalMargin != 0 || horizontalMargin != 0) {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                        if (lp == null) {
                            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                            vh.itemView.setLayoutParams(lp);
                        }
                        lp.topMargin = lp.bottomMargin = verticalMargin;
                        lp.rightMargin = lp.leftMargin = horizontalMargin;
                    }
                    break;
            }

            return vh;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Header and footer holders go to the base implementation, all others to the inner
            // adapter; the same split is used for the other lifecycle callbacks below.
            if (holder instanceof HeaderFooterViewHolder) {
                super.onViewRecycled(holder);
            } else {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {

            // Header and footer are fixed views with nothing to bind; the only work for them is
            // the full-span flag.
            final int type = getItemViewType(position);
            final int wrappedPosition = toWrappedPosition(position);

            switch (type) {

                case 111:
                case 112:
                    // In a staggered grid this makes header and footer cross all columns; plain
                    // grids get the same effect from the span lookup instead.
                    if (vh.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                        ((StaggeredGridLayoutManager.LayoutParams) vh.itemView.getLayoutParams())
                                .setFullSpan(true);
                    }
                    break;

                default:
                    adapter.onBindViewHolder(vh, wrappedPosition);
                    break;
            }

            if (onItemClickListener != null) {
                vh.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured at bind time, so it
                        // stays correct after inserts or removals that did not rebind this holder;
                        // header and footer clicks are ignored and the listener receives the inner
                        // position.
                        int adapterPosition = vh.getAdapterPosition();
                        if (!isFixedPosition(adapterPosition)) {
                            onItemClickListener
                                    .onItemClick(recyclerView, v, toWrappedPosition(adapterPosition), getItemId(adapterPosition));
                        }
                    }
                });
            }

            if (onItemLongClickListener != null) {
                vh.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int adapterPosition = vh.getAdapterPosition();
                        // Returns false for header and footer, so their long press is not
                        // consumed.
                        return !isFixedPosition(adapterPosition)
                                && onItemLongClickListener
                                .onItemLongClick(recyclerView, v, toWrappedPosition(adapterPosition), getItemId(adapterPosition));
                    }
                });
            }

            // The bound position decides, so header and footer never receive the selector
            // background.
            if (backgroundResId != 0 && !isFixedPosition(position)) {
                vh.itemView.setBackgroundResource(backgroundResId);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        public boolean isFixedPosition(int position) {
            return isHeaderPosition(position) || isFooterPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // Header and footer fall back to the base adapter's id, which is RecyclerView.NO_ID;
            // inner items use the inner adapter's id at the translated position.
            return isHeaderPosition(position) || isFooterPosition(position)
                    ? super.getItemId(position)
                    : adapter.getItemId(toWrappedPosition(position));
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return holder instanceof HeaderFooterViewHolder
                    ? super.onFailedToRecycleView(holder)
                    : adapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderFooterViewHolder) {
                super.onViewAttachedToWindow(holder);
            } else {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderFooterViewHolder) {
                super.onViewDetachedFromWindow(holder);
            } else {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        /**
         * Header and footer take spanSize spans and every inner item takes exactly one. Example
         * with 3 spans and a header: the header fills the first row and inner items follow three
         * per row.
         */
        private final class HeaderFooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

            private final GridLayoutManager.SpanSizeLookup delegate;
            private final int spanSize;

            private HeaderFooterSpanSizeLookup(GridLayoutManager.SpanSizeLookup delegate, int spanSize) {
                this.delegate = delegate;
                this.spanSize = spanSize;
            }

            @Override
            public int getSpanSize(int position) {
                return isFixedPosition(position)
                        ? spanSize
                        : 1;
            }

        }

        public void setMargins(int verticalMargin, int horizontalMargin) {
            this.verticalMargin = verticalMargin;
            this.horizontalMargin = horizontalMargin;
        }

        public void setBackgroundRes(int drawableResId) {
            backgroundResId = drawableResId;
        }

        public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int numSpans) {
            // numSpans should equal the grid's span count for header and footer to fill a row;
            // BaseRecyclerView passes numColumns.
            return new HeaderFooterSpanSizeLookup(null, numSpans);
        }

    }

    public static interface OnItemClickListener {
        /**
         * position is the inner adapter's position, with the header not counted.
         */
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public static interface OnItemLongClickListener {
        /**
         * Returning true consumes the long press.
         */
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

}
