/*
 * Covers the window with a white layer holding a centred spinner. show builds it and attaches it
 * to the decor view, hide detaches it, and the view field records whether it is up.
 */
package com.belvalin.hs.app.fdm.common.view.loading;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belvalin.hs.fdm.common.BaseActivity;

/**
 * 覆盖整个窗口的加载视图。
 */
public class LoadingView {
    private final BaseActivity activity;
    private FrameLayout view;

    public LoadingView(BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        // Repeated show calls keep the single layer instead of stacking more.
        if (view != null) {
            return;
        }
        view = new FrameLayout(activity);
        view.setBackgroundColor(Color.WHITE);
        // Clickable so taps are consumed here and never reach the views beneath.
        view.setClickable(true);
        ProgressBar progressBar = new ProgressBar(activity);
        view.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Cleared so the next show builds a fresh layer.
        view = null;
    }
}
