/*
 * Outer reply envelope; code 0 means success, and codes 12 and 13 count as an expired token.
 */
package com.belvalin.hs.g.fdm.common.entity;

/**
 * 接口返回的外层结构：{"code":0,"msg":"","data":...}
 */
public class BaseResponse {

    /**
     * 服务器与本地的时间差（code 16 时返回）
     */
    public static String sTimeDiff;

    public int code;
    public String msg;
    public Object data;
    /**
     * A per-reply value, separate from the static sTimeDiff shared by all instances.
     */
    public String time_diff;

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isTokenExpired() {
        return code == 12 || code == 13;
    }

    @Override
    public String toString() {
        return "{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
