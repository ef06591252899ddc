/*
 * Describes one right-hand title-bar button: its text and an optional drawable resource, which is
 * 0 when built from text alone. TitleBar.addAction reads both and routes clicks to performAction,
 * which by default calls the empty onClick, so a subclass overrides either one.
 */
package com.belvalin.hs.g.fdm.common.view.titlebar;

import android.view.View;

/**
 * 标题栏右侧的按钮：文字，可带图标，点击时调用 {@link #performAction(View)}
 */
public abstract class TitleBarAction {

    private final int drawableRes;
    private final String text;

    public TitleBarAction(int drawableRes, String text) {
        this.drawableRes = drawableRes;
        this.text = text;
    }

    protected TitleBarAction(String text) {
        this(0, text);
    }

    public int getDrawable() {
        return drawableRes;
    }

    public String getText() {
        return text;
    }

    /**
     * 按钮被点击，默认交给 {@link #onClick(View)}
     */
    public void performAction(View view) {
        onClick(view);
    }

    public void onClick(View view) {
    }
}
