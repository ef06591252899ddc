/*
 * Records a request's outcome in public flags and forwards each framework event to a simpler hook
 * for subclasses: onStart resets the flags and calls onLoad, onSuccess and onError set success and
 * call onSuccess() or onFailure, and onFinish sets finished and calls onComplete. Errors show a
 * toast unless a policy method turns it off, and isSilent switches off both the loading and error
 * prompts by default.
 */
package com.belvalin.hs.g.fdm.common.callback;

import android.text.TextUtils;

import com.belvalin.hs.fdm.common.BaseApplication;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

import java.io.IOException;
import java.util.List;

/**
 * 请求回调：onStart → onSuccess / onError → onFinish
 */
public class RequestCallback<T> extends ResponseCallback<T> {

    /**
     * 请求成功（在 onFinish 之前设置）
     */
    public boolean success;

    /**
     * 请求已结束
     */
    public boolean finished;

    /**
     * onSuccess(List) and onListSuccess call each other; this flag lets a list result entering
     * through either one reach the other exactly once instead of recursing.
     */
    private boolean deliveringList;

    @Override
    public void onStart() {
        success = false;
        finished = false;
        onLoad();
    }

    /**
     * 开始加载时回调
     */
    public void onLoad() {

    }

    @Override
    public void onFinish() {
        finished = true;
        onComplete();
    }

    /**
     * 请求结束之后回调（success 已确定）
     */
    public void onComplete() {

    }

    public void onLoading(long total, int progress, boolean done) {
        onProgress(progress, total, done);
    }

    @Override
    public void onSuccess(T result) {
        success = true;
        onSuccess();
    }

    public void onSuccess(List<T> list) {
        success = true;
        // Example: onSuccess(list) sets the flag, onListSuccess sees it and returns, then
        // onSuccess() runs once; the finally block clears the flag even if a hook throws.
        if (!deliveringList) {
            deliveringList = true;
            try {
                onListSuccess(list);
            } finally {
                deliveringList = false;
            }
        }
        onSuccess();
    }

    /**
     * 请求成功，不关心返回数据时使用
     */
    public void onSuccess() {

    }

    @Override
    public void onListSuccess(List<T> list) {
        if (!deliveringList) {
            deliveringList = true;
            try {
                onSuccess(list);
            } finally {
                deliveringList = false;
            }
        }
    }

    @Override
    public void onError(Exception e) {
        success = false;
        // All four checks must pass; an IOException gets a fixed network message, other errors use
        // their own message, and no toast is shown when that message is null or empty.
        if (isAutoHandleEnabled() && isErrorEnabled() && isActive() && shouldShowErrorToast()) {
            String message = e instanceof IOException ? "网络连接失败，请稍后重试" : e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showToast(BaseApplication.getInstance(), message);
            }
        }
        onFailure(e);
    }

    public void onFailure(Exception e) {

    }

    /**
     * 失败后点击“重试”时回调
     */
    public void onReload() {

    }

    public boolean shouldShowLoading() {
        return !isSilent();
    }

    public boolean shouldShowErrorToast() {
        return !isSilent();
    }

    /**
     * 静默请求：不显示默认的加载和错误提示
     */
    public boolean isSilent() {
        return false;
    }

    /**
     * 回调的宿主是否仍需要结果提示
     */
    public boolean isActive() {
        return true;
    }

    /**
     * 是否由框架自动处理失败提示
     */
    public boolean isAutoHandleEnabled() {
        return true;
    }

    public boolean isErrorEnabled() {
        return true;
    }

    public boolean isEmptyEnabled() {
        return true;
    }

    /**
     * 是否允许使用缓存的响应
     */
    public boolean isCacheable() {
        return true;
    }

    /**
     * 连接失败时是否自动重试
     */
    public boolean isRetryable() {
        return true;
    }

    public boolean isCancelable() {
        return true;
    }
}
