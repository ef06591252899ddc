/*
 * Holds a code and its display text so the same object can be used both as a group option and as a
 * wheel item.
 */
package com.belvalin.hs.g.fdm.common.view.radiogroup;

import com.belvalin.hs.g.fdm.common.view.wheelview.WheelAdapter;

public class SimpleCodeValueItem implements CodeValueItem,WheelAdapter.WheelItem{
	private String text;
	private String code;
	public SimpleCodeValueItem(String theCode,String theText){
		code = theCode;
		text = theText;
	}
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getText() {
		return text;
	}
	@Override
	public String getWheelText() {
		return text;
	}
}
