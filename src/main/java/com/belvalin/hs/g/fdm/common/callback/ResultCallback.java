/*
 * Success and error contract for request results, implemented by ResponseCallback.
 */
package com.belvalin.hs.g.fdm.common.callback;

public interface ResultCallback<T> {
    public void onSuccess(T result);

    public void onError(Exception ex);
}
