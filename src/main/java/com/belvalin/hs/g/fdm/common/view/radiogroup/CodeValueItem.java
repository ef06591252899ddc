/*
 * Supplies the code and display text for each option in the group.
 */
package com.belvalin.hs.g.fdm.common.view.radiogroup;

/**
 * 单选组件的子元素接口
 *
 */
public interface CodeValueItem {
	public String getCode();
	public String getText();
}
