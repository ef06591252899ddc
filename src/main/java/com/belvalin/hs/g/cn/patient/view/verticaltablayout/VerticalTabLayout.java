/*
 * Shows a vertical, scrollable column of text tabs built from a TabAdapter. setTabAdapter rebuilds
 * the strip, gives each tab a fixed 48 dp height, and checks the first tab without notifying the
 * listener. A tap goes through setTabSelected, which keeps selectedTab in step with the checked
 * child. It unchecks the old tab, checks the new one, then reports onTabSelected, or reports
 * onTabReselected when the current tab is tapped again.
 */
package com.belvalin.hs.g.cn.patient.view.verticaltablayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 竖向标签栏，标签由 TabAdapter 提供，第一个标签默认选中
 */
public class VerticalTabLayout extends ScrollView {

    /**
     * Sole child of the scroll view; it holds the tabs in adapter order, so a child index equals
     * the tab position.
     */
    private final LinearLayout tabStrip;
    /**
     * The currently checked tab, or null when the strip is empty.
     */
    private VerticalTab selectedTab;
    private OnTabSelectedListener tabSelectedListener;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the strip to the viewport height when the tabs are shorter than the view.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabAdapter(TabAdapter adapter) {
        tabStrip.removeAllViews();
        selectedTab = null;
        if (adapter == null) {
            return;
        }
        // Converted once per rebuild; at a density of 2.0 this is 96 px.
        int tabHeight = dp(48);
        for (int i = 0; i < adapter.getCount(); i++) {
            TitleTab tab = new TitleTab(getContext(), adapter.getTitle(i), adapter.getBadge(i),
                    adapter.getIconRes(i), adapter.getBackground(i));
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
            // Checks the first tab directly rather than through setTabSelected, so the initial
            // selection triggers no listener call.
            if (i == 0) {
                tab.setChecked(true);
                selectedTab = tab;
            }
        }
        // Returns to the top, since the old scroll offset belonged to the previous tab list.
        scrollTo(0, 0);
    }

    /**
     * 设置标签选中监听（替换之前的监听）
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    private void setTabSelected(int position) {
        // Gives null for an index outside the strip, which ends the call.
        VerticalTab tab = (VerticalTab) tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        if (tab == selectedTab) {
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabReselected(tab, position);
            }
            return;
        }
        if (selectedTab != null) {
            selectedTab.setChecked(false);
        }
        tab.setChecked(true);
        selectedTab = tab;
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(tab, position);
        }
    }

    private int dp(int value) {
        // Truncates the scaled value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTabSelectedListener {
        void onTabSelected(VerticalTab tab, int position);

        void onTabReselected(VerticalTab tab, int position);
    }

    /**
     * 文字标签：选中时白底并使用选中文字颜色
     */
    private static class TitleTab extends VerticalTab {
        private final TextView titleView;
        private final TabEntity.TabTitle title;
        private final int backgroundRes;
        private boolean checked;

        TitleTab(Context context, TabEntity.TabTitle title, TabEntity.TabBadge badge, int iconRes, int backgroundRes) {
            super(context);
            this.title = title;
            this.backgroundRes = backgroundRes;
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            if (title != null) {
                titleView.setText(title.getContent());
            }
            if (iconRes != 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            }
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The badge view is added only for non-empty text and sits over the title at the top
            // right.
            if (badge != null && !TextUtils.isEmpty(badge.getText())) {
                TextView badgeView = new TextView(context);
                badgeView.setText(badge.getText());
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                badgeView.setTextColor(Color.WHITE);
                badgeView.setBackgroundColor(Color.RED);
                addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
            }
            if (backgroundRes != 0) {
                setBackgroundResource(backgroundRes);
            }
            // Applies the unchecked look before the tab is first shown.
            updateState();
        }

        private void updateState() {
            if (title != null) {
                titleView.setTextColor(checked ? title.getSelectedColor() : title.getNormalColor());
            }
            // A supplied background resource is left alone; otherwise the background is white when
            // checked and a fixed parsed color when not.
            if (backgroundRes == 0) {
                setBackgroundColor(checked ? Color.WHITE : Color.parseColor("#F5F5F5"));
            }
            // Mirrors the checked flag into the selected state, so state-based drawables such as
            // the background resource can follow it.
            setSelected(checked);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            updateState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
}
