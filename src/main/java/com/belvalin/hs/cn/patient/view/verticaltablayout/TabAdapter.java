package com.belvalin.hs.cn.patient.view.verticaltablayout;

public interface TabAdapter {
    int getCount();
    TabEntity.TabBadge getTabBadge(int position);
    TabEntity.TabTitle getTabTitle(int position);
    int getTabType(int position);
    int getTabHeight(int position);
}
