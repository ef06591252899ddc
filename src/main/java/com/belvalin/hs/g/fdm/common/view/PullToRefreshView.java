/*
 * Wraps its first inflated child so it can be dragged down to reveal a header indicator or up to
 * reveal a footer indicator, and tracks the drag as one signed vertical offset. Touches pass
 * through onInterceptTouchEvent and onTouchEvent into startPull, which picks a direction only past
 * the touch slop, only when the content cannot scroll further that way, and only when a listener
 * is set. onPull applies half the finger travel; onRelease either holds the offset at one
 * indicator height and calls the listener, or springs back. The host must call the matching
 * complete method to return to idle, because no new pull starts while refreshing.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。布局中的第一个子 View 为内容。
 */
public class PullToRefreshView extends FrameLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * The states form one cycle: IDLE goes to PULL_DOWN or PULL_UP on a drag past the slop.
     * Release then goes to the matching REFRESHING state if the indicator was fully shown,
     * otherwise back to IDLE. A REFRESHING state lasts until onHeaderRefreshComplete or
     * onFooterRefreshComplete.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_HEADER_REFRESHING = 3;
    private static final int STATE_FOOTER_REFRESHING = 4;

    /**
     * The height of each indicator, which is also the release threshold and the offset held while
     * refreshing.
     */
    private static final int INDICATOR_HEIGHT_DP = 50;

    private TextView headerView;
    private TextView footerView;
    private View contentView;

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;
    private boolean loadMoreEnable = true;

    private int state = STATE_IDLE;
    /** 内容的纵向偏移，下拉为正，上拉为负 */
    private int offset;
    private int indicatorHeight;
    private int touchSlop;
    /**
     * downY is where the gesture started and is used to measure total travel against the slop;
     * lastY is the previous event's y, so onPull gets per-event deltas.
     */
    private float downY;
    private float lastY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Rounds dp to pixels: at density 1.5 this is 75 + 0.5, truncated to 75.
        indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        headerView = createIndicator(context, "下拉刷新");
        footerView = createIndicator(context, "上拉加载更多");
    }

    private TextView createIndicator(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xFF999999);
        view.setText(text);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is taken as child 0 before the indicators are added, so the indicators
        // become later children and draw above it. With no child, contentView stays null and both
        // canPull checks treat the content as already at its edge.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerRefreshListener = listener;
    }

    /**
     * 是否可以上拉加载更多
     */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void onHeaderRefreshComplete() {
        // Also accepts PULL_DOWN, so a completion that arrives mid-drag cancels that drag; in any
        // other state the call does nothing.
        if (state == STATE_HEADER_REFRESHING || state == STATE_PULL_DOWN) {
            reset();
        }
    }

    public void onFooterRefreshComplete() {
        if (state == STATE_FOOTER_REFRESHING || state == STATE_PULL_UP) {
            reset();
        }
    }

    public void onRefreshComplete() {
        // Each half acts only in its own states, so only the one matching the current state has an
        // effect.
        onHeaderRefreshComplete();
        onFooterRefreshComplete();
    }

    private void reset() {
        state = STATE_IDLE;
        headerView.setText("下拉刷新");
        footerView.setText("上拉加载更多");
        setOffset(0);
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        // Positions are applied in onLayout rather than by translation, so every offset change
        // needs a new layout pass.
        requestLayout();
        invalidate();
    }

    private boolean canPullDown() {
        return headerRefreshListener != null
                && (contentView == null || !contentView.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return loadMoreEnable && footerRefreshListener != null
                && (contentView == null || !contentView.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches are never intercepted and keep going to the content.
        if (state == STATE_HEADER_REFRESHING || state == STATE_FOOTER_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            // The down event is recorded but not intercepted, so the child still gets taps;
            // interception happens on the first move for which startPull succeeds.
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is reached when no child consumed the down event; returning true keeps the
                // rest of the gesture coming here.
                downY = event.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the gesture arrived here directly, each move retries startPull until the
                // slop is exceeded.
                if (state == STATE_IDLE) {
                    startPull(event.getY());
                } else if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
                    onPull(event.getY() - lastY);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a release, so it can still start a refresh if the
                // indicator was fully shown.
                onRelease();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手指移动超过 touchSlop 且内容已到顶（底）时开始下拉（上拉）
     */
    private boolean startPull(float y) {
        // Example: with a slop of 16, a move from 400 to 600 gives dy 200. With the content at its
        // top and a header listener set, the state becomes PULL_DOWN, and onPull(200) makes the
        // offset 100.
        float dy = y - downY;
        if (dy > touchSlop && canPullDown()) {
            state = STATE_PULL_DOWN;
        } else if (dy < -touchSlop && canPullUp()) {
            state = STATE_PULL_UP;
        } else {
            return false;
        }
        // The first step uses the whole travel from downY, slop included.
        onPull(dy);
        lastY = y;
        return true;
    }

    private void onPull(float dy) {
        // 阻尼：手指移动的一半
        int newOffset = offset + (int) (dy / 2);
        if (state == STATE_PULL_DOWN) {
            // The clamp keeps a pull-down from crossing zero: at offset 30, a delta of -100 gives
            // -20, which becomes 0, so the footer never shows during it.
            newOffset = Math.max(0, newOffset);
            headerView.setText(newOffset >= indicatorHeight ? "松开刷新" : "下拉刷新");
        } else {
            newOffset = Math.min(0, newOffset);
            footerView.setText(-newOffset >= indicatorHeight ? "松开加载更多" : "上拉加载更多");
        }
        setOffset(newOffset);
    }

    private void onRelease() {
        // Example: with indicatorHeight 75, an offset of 100 starts a refresh and snaps to 75,
        // while an offset of 60 resets.
        if (state == STATE_PULL_DOWN && offset >= indicatorHeight) {
            state = STATE_HEADER_REFRESHING;
            headerView.setText("正在刷新...");
            setOffset(indicatorHeight);
            // The state and offset are set before the call, so the listener may complete
            // synchronously and reset at once.
            headerRefreshListener.onHeaderRefresh(this);
        } else if (state == STATE_PULL_UP && -offset >= indicatorHeight) {
            state = STATE_FOOTER_REFRESHING;
            footerView.setText("正在加载...");
            setOffset(-indicatorHeight);
            footerRefreshListener.onFooterRefresh(this);
        } else if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
            reset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout re-places the content each pass, so offsetTopAndBottom shifts it from
        // that fresh position and never accumulates.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (contentView != null && contentView.getVisibility() != GONE) {
            contentView.offsetTopAndBottom(offset);
        }
        // The header's bottom edge follows the content's top: at offset 75 it spans 0 to 75. The
        // footer's top edge follows the content's bottom: at height 800 and offset -75 it spans
        // 725 to 800.
        headerView.layout(0, offset - indicatorHeight, width, offset);
        footerView.layout(0, height + offset, width, height + offset + indicatorHeight);
    }
}
