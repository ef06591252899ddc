package com.belvalin.hs.g.cn.patient.view.verticaltablayout;

/**
 * VerticalTabLayout 的数据源
 */
public interface TabAdapter {
    int getCount();

    /**
     * @return 标签背景资源，0 为默认背景
     */
    int getBackground(int position);

    /**
     * @return 角标，null 为不显示
     */
    TabEntity.TabBadge getBadge(int position);

    /**
     * @return 图标资源，0 为无图标
     */
    int getIconRes(int position);

    TabEntity.TabTitle getTitle(int position);
}
