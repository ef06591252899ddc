/*
 * Wraps an OkHttp call so callers can cancel it later.
 */
package com.belvalin.hs.g.fdm.common.http;

public class CallCanceller {
    private okhttp3.Call call;

    public CallCanceller(okhttp3.Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
