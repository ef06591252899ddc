/*
 * Drives a status area inside a container view while a request runs. In mode 0 it shows loading on
 * start, an error with retry on failure and the content on success. Other modes leave the
 * container alone unless a status was put up by hand. The container is given directly or looked up
 * lazily from a host activity's content view or a fragment's root view, and every status call
 * resolves it first. The statusShown flag records whether a loading or empty status covers the
 * content, so the next success swaps the content back in and clears it.
 */
package com.belvalin.hs.g.fdm.common.callback;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.fdm.common.BaseActivity;
import com.belvalin.hs.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.http.ApiException;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

import java.util.List;

public class PagedApiCallback<T> extends RequestCallback<T> {

    private BaseActivity host;
    private ViewGroup container;
    private BaseFragment viewProvider;
    /**
     * 0 puts the start, error and success states into the container; any other value leaves them
     * out and turns on isErrorEnabled instead.
     */
    private int mode;
    /**
     * True while a loading or empty status set through this object covers the content; both
     * onSuccess variants reset it.
     */
    private boolean statusShown;

    public PagedApiCallback(ViewGroup container, int mode) {
        this.container = container;
        this.mode = mode;
        ensureContainer();
    }

    public PagedApiCallback(BaseFragment viewProvider, int mode) {
        this.viewProvider = viewProvider;
        this.mode = mode;
        ensureContainer();
    }

    public PagedApiCallback(BaseActivity host) {
        this(host, 0);
    }

    public PagedApiCallback(BaseActivity host, int mode) {
        this.host = host;
        this.mode = mode;
        ensureContainer();
    }

    /**
     * Only fills container while it is still null; a failed lookup or cast is swallowed and leaves
     * it null, so the lookup is tried again on every later status call.
     */
    private void ensureContainer() {
        if(container == null) {
            if (host != null) {
                try {
                    container = (ViewGroup) host.getContentView();
                } catch (Exception e) {
                }
            } else if (viewProvider != null) {
                try {
                    container = (ViewGroup) viewProvider.getRootView();
                } catch (Exception e) {
                }
            }
        }
    }

    public int getErrorIconRes(int errorCode){
        return 0;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);

        // Non-API failures fall back to getErrorMessage with code 0; an ApiException supplies its
        // own message and code, and the code picks the icon through getErrorIconRes.
        String error = getErrorMessage();
        int errorCode = 0;
        if (e instanceof ApiException) {
            error = e.getMessage();
            errorCode = ((ApiException) e).getCode();
        }

        if (mode == 0) {
            ensureContainer();
            DialogUtils.showError(container, error, getErrorIconRes(errorCode), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        }
    }

    @Override
    public void onSuccess(T result) {
        super.onSuccess(result);
        // Example: in mode 1, after setLoading(true) statusShown is true, so the content is
        // restored once; a second success with no status in between leaves the view alone.
        if (mode == 0 || statusShown) {
            ensureContainer();
            DialogUtils.showContent(container);
        }
        statusShown = false;
    }

    @Override
    public void onSuccess(List<T> list) {
        super.onSuccess(list);
        if (mode == 0 || statusShown) {
            ensureContainer();
            DialogUtils.showContent(container);
        }

        statusShown = false;
        // Runs after the content was shown, so an empty or null list replaces it with the empty
        // view; isEmptyEnabled returns false here, so this needs a subclass override to fire.
        if (isEmptyEnabled() && (list == null || list.isEmpty())) {
            showEmpty(true);
        }
    }

    public void setLoading(boolean loading) {
        showStatus(loading, "");
    }

    /**
     * Passing false only clears the flag and leaves whatever is on screen; the status view's retry
     * button calls onRetry.
     */
    public void showStatus(boolean loading, String loadingMessage) {
        this.statusShown = loading;
        if (this.statusShown) {
            ensureContainer();
            DialogUtils.showStatus(container, loadingMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        }
    }

    public void showStatusWithIcon(boolean loading, String message, int iconResId) {
        this.statusShown = loading;
        if (this.statusShown) {
            ensureContainer();
            DialogUtils.showStatus(container, message, iconResId, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        }
    }

    public void showEmpty(boolean empty) {
        showEmptyStatus(empty, "", 0);
    }

    public void showEmpty(boolean empty, String message, int iconResId) {
        showEmptyStatus(empty, message, iconResId);
    }

    /**
     * A non-zero icon routes to the icon status view, which also sets statusShown; with icon 0,
     * passing false restores the content rather than just clearing the flag.
     */
    private void showEmptyStatus(boolean empty, String message, int iconResId) {
        if (iconResId != 0) {
            showStatusWithIcon(empty, message, iconResId);
            return;
        }
        this.statusShown = empty;
        if (this.statusShown) {
            ensureContainer();
            DialogUtils.showEmptyView(container, message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        } else {
            ensureContainer();
            DialogUtils.showContent(container);
        }
    }

    /**
     * Hook for the retry buttons of the error, status and empty views; by default it calls
     * onReload.
     */
    public void onRetry() {
        onReload();
    }

    @Override
    public boolean isEmptyEnabled() {
        return false;
    }

    /**
     * 首次加载（mode 0）的错误在容器内显示，不再提示
     */
    @Override
    public boolean isErrorEnabled() {
        return mode != 0;
    }

    public String getErrorMessage() {
        return "";
    }

    /**
     * Only mode 0 shows the in-container loading view, using the text from getLoadingMessage.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mode == 0) {
            ensureContainer();
            DialogUtils.showLoading(container, getLoadingMessage());
        }
    }

    public String getLoadingMessage() {
        return "";
    }
}
