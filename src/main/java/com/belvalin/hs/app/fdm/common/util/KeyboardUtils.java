/*
 * Resizes the activity's content by hand when the system does not: a global-layout listener
 * compares the visible window bottom with the root view height and sets the content child's layout
 * height to match.
 */
package com.belvalin.hs.app.fdm.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardUtils {

    /**
     * 透明状态栏下adjustResize不生效：根据可见区域调整内容高度，使软键盘弹出时内容跟着缩小。
     */
    public static void adjustResize(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Call this after setContentView, because the listener goes on the content frame's first
        // child; with no child it does nothing. Each call adds one more listener.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                child.getWindowVisibleDisplayFrame(rect);
                int usableHeight = rect.bottom;
                // previousHeight starts at 0, so the first pass goes through. Returning early when
                // the bottom has not moved also stops the requestLayout below from looping.
                if (usableHeight == previousHeight) {
                    return;
                }
                previousHeight = usableHeight;
                int totalHeight = child.getRootView().getHeight();
                int keyboardHeight = totalHeight - usableHeight;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Over a quarter of the root counts as a keyboard. Root 1920 with bottom 1100
                // gives 820 > 480, so the height becomes 1100. Bottom 1920 gives 0, so
                // MATCH_PARENT.
                if (keyboardHeight > totalHeight / 4) {
                    lp.height = totalHeight - keyboardHeight;
                } else {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                child.requestLayout();
            }
        });
    }
}
