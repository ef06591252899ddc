/*
 * Wires four bottom tab TextViews to a pager and an optional title bar. Each tab is tagged with
 * its index. A click selects that index, switches the pager without animation, marks only that tab
 * selected, and copies the tab's text into the title.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.fdm.common.view.NoScrollViewPager;
import com.belvalin.hs.g.fdm.common.view.TitleBar;

/**
 * 主界面底部导航：首页 / 健康档案 / 在线咨询 / 我的
 */
public class MainNavigator implements View.OnClickListener {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_health_record, R.id.tab_inquiry, R.id.tab_mine};

    private TextView[] tabs = new TextView[TAB_IDS.length];
    private NoScrollViewPager pager;
    private TitleBar titleBar;

    /**
     * The activity layout must already contain all four tab ids, since each found view is used at
     * once.
     */
    public MainNavigator(MainActivity activity) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) activity.findViewById(TAB_IDS[i]);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
        }
    }

    public void setPager(NoScrollViewPager pager) {
        this.pager = pager;
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    public void selectTab(int position) {
        // Out-of-range positions fall back to the first tab. setPager must be called before this,
        // because pager is used without a null check.
        if (position < 0 || position >= tabs.length) {
            position = 0;
        }
        pager.setCurrentItem(position, false);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        if (titleBar != null) {
            titleBar.setTitle(tabs[position].getText());
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }
}
