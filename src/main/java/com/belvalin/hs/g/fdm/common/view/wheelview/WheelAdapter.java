/*
 * Holds WheelItem, through which a wheel option supplies its display text.
 */
package com.belvalin.hs.g.fdm.common.view.wheelview;

public class WheelAdapter {

    /**
     * 可显示在滚轮中的选项
     */
    public interface WheelItem {
        String getWheelText();
    }
}
