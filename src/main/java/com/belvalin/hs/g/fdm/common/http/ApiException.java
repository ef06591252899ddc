/*
 * Carries a server error code with its message; code stays -1 unless given.
 */
package com.belvalin.hs.g.fdm.common.http;

public class ApiException extends Exception {

    private int code = -1;

    public ApiException() {
    }

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiException(String msg) {
        super(msg);
    }

    public int getCode() {
        return code;
    }
}
