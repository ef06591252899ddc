package com.belvalin.hs.g.fdm.common.http;

public class CallCanceller {
    private a.e call;

    public CallCanceller(a.e call) {
        this.call = call;
    }

    public void cancel() {
        call.c();
    }
}
