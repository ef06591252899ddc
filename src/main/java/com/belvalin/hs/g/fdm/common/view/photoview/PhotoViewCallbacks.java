package com.belvalin.hs.g.fdm.common.view.photoview;

import android.view.View;

public class PhotoViewCallbacks {

    public interface OnViewTapListener {
        /**
         * 点击图片区域
         *
         * @param view 被点击的View
         * @param x    点击位置x
         * @param y    点击位置y
         */
        void onViewTap(View view, float x, float y);
    }
}
