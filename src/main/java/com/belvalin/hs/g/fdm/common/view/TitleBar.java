/*
 * A ViewGroup with three children built in code: a left text/icon view, a single-line centered
 * title, and a horizontal row of action buttons. onMeasure sets the height to the bar height plus
 * an optional status-bar inset unless the height is exact. It gives each side at most half the
 * width and makes the title exactly as wide as the width minus twice the wider side, which keeps
 * it centered. onLayout places every child below the inset. setImmersive changes that inset, and
 * setActionTextColor recolors existing buttons and is remembered for later addAction calls.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.fdm.common.util.ScreenUtils;
import com.belvalin.hs.g.fdm.common.view.titlebar.TitleBarAction;

/**
 * 标题栏：左侧返回图标，居中标题，右侧按钮
 */
public class TitleBar extends ViewGroup {

    private static final int BAR_HEIGHT_DP = 48;
    private static final int ACTION_PADDING_DP = 12;

    private TextView leftView;
    private TextView titleView;
    private LinearLayout rightLayout;

    private int barHeight;
    private int statusBarHeight;
    private int actionPadding;
    /**
     * The color given to buttons created later by addAction; setActionTextColor updates it.
     */
    private int actionTextColor = 0xFFFFFFFF;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        barHeight = (int) (BAR_HEIGHT_DP * density + 0.5f);
        actionPadding = (int) (ACTION_PADDING_DP * density + 0.5f);

        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setCompoundDrawablePadding(actionPadding / 3);
        leftView.setPadding(actionPadding, 0, actionPadding, 0);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Child order is left, title, right. These layout params are never read by onMeasure,
        // which builds its own specs.
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 沉浸式状态栏时标题栏上方留出状态栏的高度
     */
    public void setImmersive(boolean immersive) {
        // statusBarHeight is added above the bar in onMeasure and used as the top of every child
        // in onLayout.
        statusBarHeight = immersive ? ScreenUtils.getStatusBarHeight() : 0;
        requestLayout();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setActionTextColor(int color) {
        actionTextColor = color;
        leftView.setTextColor(color);
        // Only TextView children are recolored; the loop covers buttons that are already added.
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setLeftImageResource(int resId) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(CharSequence text) {
        leftView.setText(text);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setLeftVisible(boolean visible) {
        // When GONE, the left view is skipped in onLayout and its width is left out of the side
        // width used to center the title.
        leftView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 在右侧添加一个按钮，点击时调用 action 的 performAction
     */
    public void addAction(final TitleBarAction action) {
        // Each action gets its own TextView; a drawable resource of 0 leaves it text-only.
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(actionTextColor);
        view.setText(action.getText());
        view.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
        view.setCompoundDrawablePadding(actionPadding / 3);
        view.setPadding(actionPadding, 0, actionPadding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        rightLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For wrap_content or unspecified heights, the height is the bar height plus the inset.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : barHeight + statusBarHeight;
        // This is the height below the inset, clamped at 0 when an exact height is smaller than
        // the inset.
        int contentHeight = Math.max(0, height - statusBarHeight);
        int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        // AT_MOST half the width, so neither side can take more than half the bar.
        int sideSpec = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST);

        leftView.measure(sideSpec, heightSpec);
        rightLayout.measure(sideSpec, heightSpec);

        // 标题居中，两侧留出相同的宽度
        int side = Math.max(leftView.getVisibility() == GONE ? 0 : leftView.getMeasuredWidth(), rightLayout.getMeasuredWidth());
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - side * 2), MeasureSpec.EXACTLY), heightSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = statusBarHeight;
        if (leftView.getVisibility() != GONE) {
            leftView.layout(0, top, leftView.getMeasuredWidth(), top + leftView.getMeasuredHeight());
        }
        // The right row is always pinned to the right edge, even when it has no buttons and its
        // width is 0.
        rightLayout.layout(width - rightLayout.getMeasuredWidth(), top, width, top + rightLayout.getMeasuredHeight());
        int titleLeft = (width - titleView.getMeasuredWidth()) / 2;
        titleView.layout(titleLeft, top, titleLeft + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
    }
}
