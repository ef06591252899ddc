/*
 * Ties a request callback to an activity: onStart shows a loading dialog on it when
 * shouldShowLoading allows, and onFinish dismisses it, each skipped once the activity is finishing
 * or destroyed.
 */
package com.belvalin.hs.g.fdm.common.callback;

import android.os.Build;

import com.belvalin.hs.fdm.common.BaseActivity;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

public class ActivityCallback<T> extends RequestCallback<T> {

    protected BaseActivity activity;

    public ActivityCallback(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Evaluates as (API 17 or later and destroyed) or finishing, so isDestroyed is only called on
     * platforms that have it.
     */
    private boolean isActivityGone() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() || activity.isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldShowLoading() && !isActivityGone()) {
            DialogUtils.showLoading(activity);
        }
    }

    @Override
    public void onFinish() {
        if (!isActivityGone()) {
            DialogUtils.dismissLoading(activity);
        }
        super.onFinish();
    }
}
