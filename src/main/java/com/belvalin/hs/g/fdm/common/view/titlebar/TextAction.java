/*
 * A title-bar action built from a text, passed unchanged to TitleBarAction.
 */
package com.belvalin.hs.g.fdm.common.view.titlebar;

/**
 * 标题栏右侧的文字按钮
 */
public abstract class TextAction extends TitleBarAction {

    public TextAction(String text) {
        super(text);
    }
}
